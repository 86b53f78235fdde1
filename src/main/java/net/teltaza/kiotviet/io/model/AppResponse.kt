package net.teltaza.kiotviet.io.model

open class AppResponse<T>
