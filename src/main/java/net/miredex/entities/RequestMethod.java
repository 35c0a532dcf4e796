package net.miredex.entities;

/**
 * Enum supported HTTP request methods supported by this library
 */
public enum RequestMethod {
    /**
     * Supported HTTP methods.
     */
    GET, POST
};
