package com.dralatix.webservice;

/**
 * The cache of pages kept for offline use.
 */
public interface WebserviceCacheManagerInterface {
}
