package com.dorvinex.common.controller;

/**
 * One slot of GameLoader's search caches.
 */
public class SearchCache {
}
