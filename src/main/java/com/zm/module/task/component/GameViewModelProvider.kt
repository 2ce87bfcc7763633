/*
 * Supplies the GameViewModel scoped to the given fragment, so repeated calls for that fragment
 * return the same instance.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.zm.module.task.viewmodel.GameViewModel

class GameViewModelProvider(private val fragment: Fragment) : () -> GameViewModel {

    override fun invoke(): GameViewModel {
        return ViewModelProviders.of(fragment)[GameViewModel::class.java]
    }
}
