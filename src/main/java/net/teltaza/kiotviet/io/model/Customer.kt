package net.teltaza.kiotviet.io.model

import io.realm.RealmObject

open class Customer : RealmObject()
