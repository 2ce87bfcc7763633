/*
 * Router service that exposes balance and pending balance as MutableLiveData, so callers can
 * observe either value and also post to it.
 */
package service

import androidx.lifecycle.MutableLiveData
import com.zm.common.router.KueRouterService
import data.BalanceEntity

interface IQueryBalanceService : KueRouterService {
    fun getBalanceData(): MutableLiveData<BalanceEntity>

    fun getPendingBalanceData(): MutableLiveData<BalanceEntity>

}
