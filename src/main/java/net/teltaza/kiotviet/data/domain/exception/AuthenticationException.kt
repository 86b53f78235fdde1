/*
 * NetworkErrorException subclass that passes its message through as errorMessage, leaving other
 * arguments defaulted.
 */
package net.teltaza.kiotviet.data.domain.exception

class AuthenticationException(message: String?) : NetworkErrorException(errorMessage = message)
