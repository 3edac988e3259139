package com.brisario.mobileprotect.model

/**
 * Details of an event, stored as a JSON object.
 */
class EventContext(val map: Map<String, Any?>?)
