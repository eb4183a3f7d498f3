// Stand-in for the one member that the served Compressor 1.3.9 (com.github.Shouheng88:compressor)
// lacks: concrete, which hands the request on to the library's own Compressor strategy.
package me.shouheng.compress

import me.shouheng.compress.strategy.Strategies
import me.shouheng.compress.strategy.compress.Compressor

fun Compress.concrete(config: Compressor.() -> Unit): Compressor = strategy(Strategies.compressor()).apply(config)
