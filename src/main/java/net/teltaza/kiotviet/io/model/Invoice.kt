package net.teltaza.kiotviet.io.model

import io.realm.RealmObject

open class Invoice : RealmObject()
