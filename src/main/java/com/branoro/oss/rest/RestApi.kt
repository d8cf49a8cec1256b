package com.branoro.oss.rest

/**
 * The OSS (file storage) server's REST interface, made by RestClient against its main and
 * transfer hosts.
 */
interface RestApi
