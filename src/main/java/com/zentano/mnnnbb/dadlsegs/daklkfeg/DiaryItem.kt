package com.zentano.mnnnbb.dadlsegs.daklkfeg

import java.io.Serializable

/** One diary of a day, date = [y, m, d]. */
class DiaryItem(var date: IntArray? = null, var content: String = "", val id: Long = System.nanoTime()) : Serializable
