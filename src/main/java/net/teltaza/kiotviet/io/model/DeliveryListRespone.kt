/*
 * Empty generic class whose type parameter T nothing here uses.
 */
package net.teltaza.kiotviet.io.model

class DeliveryListRespone<T>
