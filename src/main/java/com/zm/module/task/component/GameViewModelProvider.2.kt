package com.zm.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.zm.module.task.viewmodel.GameViewModel

internal class GameViewModelProvider(private val fragment: Fragment) : () -> GameViewModel {

    /**
     * Scoped to the fragment, so repeated calls on one fragment return the same GameViewModel.
     */
    override operator fun invoke(): GameViewModel = fragment.run { ViewModelProviders.of(this).get(GameViewModel::class.java) }

}
