package net.teltaza.kiotviet.io.model

interface UploadInvoiceInterface
