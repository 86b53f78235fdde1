package net.teltaza.kiotviet.io.model

class DataResponse<T>
