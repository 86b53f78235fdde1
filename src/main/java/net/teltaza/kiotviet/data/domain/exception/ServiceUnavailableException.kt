/*
 * Thin NetworkErrorException subclass; its message becomes errorMessage, with other constructor
 * arguments defaulted.
 */
package net.teltaza.kiotviet.data.domain.exception

class ServiceUnavailableException(message: String?) : NetworkErrorException(errorMessage = message)
