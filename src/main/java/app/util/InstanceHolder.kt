package app.util

object InstanceHolder
