/*
 * Runs the tab page that shows the user's avatar, name, login button and a menu list, and reports
 * page start, page end and tap coordinates. On the first lazy load it asks the activity-shared
 * view model to load data, subscribes to bind, user, token and coin notifications, builds the menu
 * items and wires the views. Every user-related change ends in updateUserUI, which reads the
 * stored user on an IO thread and redraws on the main thread. Token changes and becoming visible
 * while logged in also refresh the shared coin info.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.component.TabFragment
import com.zm.common.router.Router
import com.zm.common.util.ScreenUtils
import com.zm.module.mine.R
import com.zm.module.mine.adapter.MinelistAdapter
import com.zm.module.mine.menu.MenuItemsProvider
import com.zm.module.mine.model.MinelistEntity
import com.zm.module.mine.repository.UserRepository
import com.zm.module.mine.viewmodel.UserInfoViewModel
import component.XYScrollView
import configs.Constants
import configs.loadResImage
import configs.loadUrlImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.CoinChangeNotifier
import livedata.CoinInfoLiveData
import livedata.TokenLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import repository.PageTracker
import utils.AccountUtils
import utils.RefreshUserUtils

@Route(path = "/module_mine/index")
class MineFragment : TabFragment() {

    /**
     * The view model comes from the activity BaseActivity reports as current, so fragments in that
     * activity share one instance. The lazy delegate delays that lookup until lazyLoad first reads
     * it.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(BaseActivity.currentActivity()).get(UserInfoViewModel::class.java)
    }
    private val viewModel by viewModelLazy
    var menuItems = ArrayList<MinelistEntity>()
    /**
     * Computed once at construction and reused for every URL avatar load, whether it comes from
     * the bind result or the stored user.
     */
    private val avatarSizePx = ScreenUtils.dpToPx(45F)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun getPageName(): String = "wd_page"

    override fun lazyLoad() {
        super.lazyLoad()
        viewModel.loadData()
        observeLiveData()
        // Must run before setupViews, because the adapter keeps this list reference. Reassigning
        // menuItems after that would not reach the list on screen.
        loadMenuItems()
        setupViews()
    }

    override fun onVisible() {
        super.onVisible()
        if (AccountUtils.isLoggedIn()) {
            context?.let {
                // Only the second callback does anything: it refreshes coin info and redraws the
                // user area. The first is empty.
                RefreshUserUtils.getUserTokenInfo(it, {},{
                    CoinInfoLiveData.refresh()
                    updateUserUI()
                })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Uses the same page name as getPageName, so the start and end events pair with onPause.
        PageTracker.onPageStart("wd_page")
    }

    override fun onPause() {
        super.onPause()
        PageTracker.onPageEnd("wd_page")
    }

    private fun loadMenuItems() {
        menuItems = MenuItemsProvider.createMenuItems()
    }

    private fun observeLiveData() {
        WxBindStateLiveData.observe(this, Observer {
            // LiveData already delivers while the fragment is started. This check also drops a
            // value that arrives while it is started but not resumed, and that value is not
            // delivered again later.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // A zero errorCode counts as a successful bind; any other code leaves the avatar
                // unchanged.
                if (it.errorCode == 0) {
                    requireView().findViewById<ImageView>(R.id.image_head_image).apply {
                        loadUrlImage(
                            this,
                            it.head_img,
                            null,
                            null,
                            avatarSizePx
                        )
                    }.invalidate()
                }
            }
        })

        // The observer is a shared singleton, so each coin notification refreshes the coin info
        // without touching this fragment's views.
        CoinChangeNotifier.addObserver(this, CoinInfoObserver)

        UserLiveData.observe(this, Observer {
            updateUserUI()
        })

        TokenLiveData.observe(this, Observer {
            CoinInfoLiveData.refresh()
            updateUserUI()
        })

        // Primes coin info and the user area at once instead of waiting for the first change.
        // updateUserUI uses null-safe view lookups, so running it before setupViews is harmless.
        CoinInfoLiveData.refresh()
        updateUserUI()
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
            isNestedScrollingEnabled = false
            adapter = MinelistAdapter(menuItems, router)
            layoutManager = LinearLayoutManager(this@MineFragment.context)
        }

        requireView().findViewById<TextView>(R.id.btn_login).setOnClickListener {
            router.navigate("/module_mine/index/login")
        }

        requireView().findViewById<ImageView>(R.id.image_head_image).setOnClickListener {
            // Visitors are sent to login, and everyone else goes to the personal center.
            if (Constants.isVisitor()) {
                router.navigate("/module_mine/index/login")
            } else {
                router.navigate("/module_mine/index/mycenter")
            }
        }

        requireView().findViewById<XYScrollView>(R.id.sv_xy).apply {
            setOnClickXYListenr(ScrollClickListener())
        }

        // Records a time only when none is saved yet, so a time that already exists is never
        // overwritten.
        if (!Constants.hasSavedTime()) {
            saveRefreshTime()
        }
    }

    private fun saveRefreshTime() {
        Router.recordTime(System.currentTimeMillis())
    }

    /**
     * GlobalScope is not cancelled with the fragment, so the activity check and the null-safe view
     * lookups are what keep a late result from drawing on a dead screen.
     */
    private fun updateUserUI() {
        // 在 IO 线程读取用户信息，再回到主线程刷新界面；视图已销毁时跳过
        GlobalScope.launch(Dispatchers.Main) {
            val userInfo = withContext(Dispatchers.IO) {
                UserRepository.instance().database().userDao().queryUser()
            }
            if (activity?.isFinishing == false) {
                // A stored head image wins. Without one, gender 1 picks the man drawable, and any
                // other value, including a missing user, picks the woman drawable.
                if (!userInfo?.head_img.isNullOrEmpty()) {
                    view?.findViewById<ImageView>(R.id.image_head_image)
                        ?.apply {
                            loadUrlImage(
                                this,
                                userInfo?.head_img,
                                null,
                                null,
                                avatarSizePx
                            )
                        }
                } else if (Constants.getGender() == 1) {
                    view?.findViewById<ImageView>(R.id.image_head_image)
                        ?.apply {
                            loadResImage(
                                this,
                                R.drawable.img_head_man
                            )
                        }
                } else {
                    view?.findViewById<ImageView>(R.id.image_head_image)
                        ?.apply {
                            loadResImage(
                                this,
                                R.drawable.img_head_woman
                            )
                        }
                }
                // Only member == 1 hides the login button. A missing user or any other member
                // value keeps it visible.
                if (userInfo?.member == 1) {
                    view?.findViewById<TextView>(R.id.btn_login)
                        ?.apply { visibility = View.GONE }
                } else {
                    view?.findViewById<TextView>(R.id.btn_login)
                        ?.apply { visibility = View.VISIBLE }
                }
                view?.findViewById<TextView>(R.id.txt_username)?.apply {
                    // Falls back to the fixed visitor name when there is no stored user or the
                    // name is empty.
                    text = if (userInfo?.user_name.isNullOrEmpty()) "游客1523698524" else userInfo?.user_name
                }
            }
        }
    }

}
