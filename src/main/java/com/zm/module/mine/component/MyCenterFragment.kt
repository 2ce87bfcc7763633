/*
 * Shows the personal center as a list of menu items built from the user info held by the
 * activity-shared view model. On lazy load it subscribes to user info and then triggers
 * loadUserInfo. It also leaves the page when the member state shows a non-member with no phone
 * binding pending. WeChat bind results patch entries of the current list in place and redraw it.
 * The adapter is released when the view is destroyed.
 */
package com.zm.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.Router
import com.zm.module.mine.R
import com.zm.module.mine.adapter.MinelistAdapter
import com.zm.module.mine.menu.UserMenuMapper
import com.zm.module.mine.model.MinelistEntity
import com.zm.module.mine.viewmodel.UserInfoViewModel
import livedata.WxBindStateLiveData
import service.IMineService

@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment(), OnItemClickListener<MinelistEntity> {

    /**
     * Taken from the same current activity as in MineFragment, so both fragments share one
     * UserInfoViewModel.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(BaseActivity.currentActivity())
            .get(UserInfoViewModel::class.java)
    }
    private val viewModel by viewModelLazy
    var menuItems: List<MinelistEntity> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_center, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still reachable here, so releaseResources can find the list and detach its
        // adapter.
        releaseResources()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { router.back() }
        // Each emission builds a new adapter. A null value keeps the previous items, which start
        // out empty.
        viewModel.userInfoLiveData().observe(this, Observer {
            if (it != null) {
                menuItems = UserMenuMapper.toMenuItems(it)
            }
            requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
                adapter = MinelistAdapter(
                    menuItems,
                    router
                ).apply { setOnItemClickListener(this@MyCenterFragment) }
                layoutManager = LinearLayoutManager(this@MyCenterFragment.context)
            }
        })
        // Requested only after the observer is registered.
        viewModel.loadUserInfo()
        viewModel.memberStateLiveData().observe(this, Observer {
            // A value of member 0 with no phone binding required closes this page.
            if (it.member == 0 && !it.need_bind_phone) {
                router.back()
            }
        })
        WxBindStateLiveData.observe(this, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    val headImg = it.head_img
                    if (headImg != null) {
                        // menuItems needs at least four entries by this point: entry 0 takes the
                        // new avatar image and entry 3 the bound label. With fewer entries these
                        // writes throw.
                        menuItems[0].rightImg = headImg
                    }
                    menuItems[3].rightText = "已绑定"
                    requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
                        // The adapter was given this same list, so the in-place edits above show
                        // up once it is notified.
                        adapter?.notifyDataSetChanged()
                    }
                    showToast("绑定微信成功！")
                } else {
                    showSnackbar(contentView, it.errorMessage)
                }
            }
        })
    }

    /** Lets go of the list's adapter, which holds this fragment as its listener. */
    private fun releaseResources() {
        view?.findViewById<RecyclerView>(R.id.recycler_mine)?.adapter = null
    }

    override fun onItemClick(item: MinelistEntity?, view: View, position: Int) {
        // Acts only when both strings match exactly: the WeChat row while it still reads as
        // unbound.
        if (item?.title == "微信" && item?.rightText == "未绑定") {
            (Router.getService("/mine/service") as IMineService).clearUserInfo()
        }
    }
}
