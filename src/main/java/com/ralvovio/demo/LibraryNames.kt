package com.ralvovio.demo

// The neutral names that the code uses for its R classes.
typealias LayoutIds = R.layout
typealias ViewIds = R.id
typealias StringIds = R.string
