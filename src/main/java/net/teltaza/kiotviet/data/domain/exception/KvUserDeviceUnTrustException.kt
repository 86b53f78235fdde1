/*
 * NetworkErrorException subclass whose single message argument becomes the errorMessage that
 * message returns.
 */
package net.teltaza.kiotviet.data.domain.exception

class KvUserDeviceUnTrustException(message: String?) : NetworkErrorException(errorMessage = message)
