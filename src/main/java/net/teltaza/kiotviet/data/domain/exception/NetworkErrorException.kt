/*
 * Base exception whose message and localized message both return the errorMessage given at
 * construction.
 */
package net.teltaza.kiotviet.data.domain.exception

open class NetworkErrorException (
    code: Int = 0,
    @JvmField val errorMessage: String?,
    response: String = ""
) : Exception() {

    override fun getLocalizedMessage(): String? = errorMessage

    override val message: String?
        get() = localizedMessage
}
