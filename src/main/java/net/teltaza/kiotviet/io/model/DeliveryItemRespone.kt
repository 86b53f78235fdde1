/*
 * Empty generic class; its type parameter T is used by nothing here.
 */
package net.teltaza.kiotviet.io.model

class DeliveryItemRespone<T>
