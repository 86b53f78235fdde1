/*
 * Declares ProductPriceSale, a plain class with no properties or methods.
 */
package net.teltaza.kiotviet.io.model

class ProductPriceSale
