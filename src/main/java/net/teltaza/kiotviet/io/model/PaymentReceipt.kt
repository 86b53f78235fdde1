package net.teltaza.kiotviet.io.model

class PaymentReceipt
