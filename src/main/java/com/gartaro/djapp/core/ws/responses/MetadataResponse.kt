package com.gartaro.djapp.core.ws.responses

/**
 * The "$metadata" block of the core API's answers. The app reads none of it.
 */
class MetadataResponse
