package com.daltaRex

/** The ids of the views that the editors look up. */
typealias ViewIds = R.id
