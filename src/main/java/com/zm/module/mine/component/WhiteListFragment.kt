/*
 * Lets the user sort installed apps into a whitelist ("open") and the rest ("not open"), shown in
 * two collapsible RecyclerViews. lazyLoad wires the views and adapters first; initData then reads
 * the saved whitelist from preferences, loads installed packages in a coroutine, splits them into
 * the two lists and posts the results to the adapters through the handler. Item taps move a
 * package between openAppList and noOpenAppList and add or remove its name in whiteList. whiteList
 * is what gets written back to preferences under "white_list", both on the back button and on each
 * isFullScreen call.
 */
package com.zm.module.mine.component

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.mine.R
import com.zm.module.mine.adapter.AppInfoAdapter

import configs.preferences

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import utils.PackageUtils

@Route(path = "/module_mine/index/white_list")
class WhiteListFragment : BaseFragment() {
    private var openAdapter: AppInfoAdapter? = null
    private var noOpenAdapter: AppInfoAdapter? = null
    /**
     * Package names of whitelisted apps; replaced wholesale when a saved value is parsed, and the
     * list that gets persisted.
     */
    private var whiteList = mutableListOf<String>()
    private var allPackages = mutableListOf<PackageInfo>()
    private var openAppList = mutableListOf<PackageInfo>() //已开启列表
    private var noOpenAppList = mutableListOf<PackageInfo>()//未开启列表
    /**
     * Built with the no-argument constructor, so posted work runs on the looper of the thread that
     * created the fragment; initData uses it to hand coroutine results back to the adapters.
     */
    private val handler = Handler()
    private val gson = Gson()
    companion object{
        const val TAG = "WhiteListFragment"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_white_list, container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Each call first saves the current whitelist in its toString form, then returns the base
     * class answer unchanged.
     */
    override fun isFullScreen(): Boolean {
        //白名单持久化保存
        val defaultPrefs =
            Kue.kue.preferences()
        val edit=defaultPrefs.edit()
        edit.putString("white_list",whiteList.toString())
        edit.apply()
        return super.isFullScreen()
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // Saving before router.back() stores the taps made on this screen even though the view is
        // left right after.
        view?.findViewById<ImageView>(R.id.ic_back)?.setOnClickListener {
            //白名单持久化保存
            val defaultPrefs =
                Kue.kue.preferences()
            val edit=defaultPrefs.edit()
            edit.putString("white_list",whiteList.toString())
            edit.apply()
            router.back()
        }
        // initViews must run before initData so the adapters exist when the coroutine posts its
        // data; otherwise the null-safe setNewData calls would do nothing.
        initViews()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initData() {
        val defaultPrefs =
            Kue.kue.preferences()
        // Read before launching. Null means no whitelist was ever saved, and an empty string means
        // an empty value was stored.
        val whiteJson=defaultPrefs.getString("white_list",null)

        GlobalScope.launch {
            // If the fragment has no context, the coroutine ends without touching any list.
            allPackages = context?.let { PackageUtils.installedPackages(it) as MutableList<PackageInfo> } ?: return@launch
            // On first run the whitelist is seeded with two package names and saved at once, then
            // control falls through to the split below.
            if(whiteJson==null){
                //第一次获取白名单
                whiteList.add("com.tencent.mobileqq")
                whiteList.add("com.tencent.mm")
                //持久化白名单
                val defaultPrefs =
                    Kue.kue.preferences()
                val edit=defaultPrefs.edit()
                edit.putString("white_list",whiteList.toString())
                edit.apply()

            }else if(whiteJson.isEmpty()){
                handler.post {
                    //列表数据置空 开启列表为空，所有APP归属于未开启列表
                    openAdapter?.setNewData(null)
                    noOpenAdapter?.setNewData(allPackages)
                }
                return@launch
            } else{
                // Replaces the list object, so later taps modify the parsed list.
                whiteList = gson.fromJson(whiteJson,object : TypeToken<List<String>>() {}.type)
            }
            //白名单已开启列表
            openAppList =
                allPackages.filter { whiteList.contains(it.applicationInfo.packageName) }.toMutableList()
            //白名单未开启列表
            noOpenAppList =
                allPackages.filter { !whiteList.contains(it.applicationInfo.packageName) }.toMutableList()


            // Both lists come from filtering allPackages against the same whiteList, so every
            // package lands in exactly one of them. For example, with 50 packages of which 2 are
            // whitelisted, the lists hold 2 and 48. Adapters are touched only inside handler.post,
            // never directly from the coroutine.
            handler.post {
                openAdapter?.setNewData(openAppList)
                noOpenAdapter?.setNewData(noOpenAppList)
            }
        }

    }

    private fun initViews() {
        //控制列表显示与隐藏
        requireView().findViewById<LinearLayout>(R.id.layout_open).setOnClickListener {
            // Each header toggles its list between VISIBLE and GONE and swaps the arrow icon to
            // match: down when hidden, up when shown.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.open_recyclerView)
            if (recyclerView.visibility == View.VISIBLE) {
                recyclerView.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_open).setImageResource(R.drawable.icon_down)
            } else {
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_open).setImageResource(R.drawable.icon_up)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.layout_no_open).setOnClickListener {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.no_open_recyclerView)
            if (recyclerView.visibility == View.VISIBLE) {
                recyclerView.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_no_open).setImageResource(R.drawable.icon_down)
            } else {
                recyclerView.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_no_open).setImageResource(R.drawable.icon_up)
            }
        }
        //已开启列表
        val openRecycler=requireView().findViewById<RecyclerView>(R.id.open_recyclerView)
        openRecycler.layoutManager = LinearLayoutManager(openRecycler.context)
        // Adapters are created only once, kept across view recreation and reattached to the new
        // RecyclerViews.
        if (openAdapter==null){
            openAdapter = AppInfoAdapter(true)
        }
        openRecycler.adapter = openAdapter
        //未开启列表
        val noOpenRecycler=requireView().findViewById<RecyclerView>(R.id.no_open_recyclerView)
        noOpenRecycler.layoutManager = LinearLayoutManager(noOpenRecycler.context)
        if (noOpenAdapter==null){
            noOpenAdapter = AppInfoAdapter(false)
        }
        noOpenRecycler.adapter = noOpenAdapter
        //开启列表点击切换到未开启
        openAdapter?.setOnItemClickListener { adapter, _, position ->
            whiteList.remove(openAppList[position].applicationInfo.packageName)
            // The item is read before removeAt. For example, tapping position 1 of three open apps
            // appends it to noOpenAppList, notifies insertion at its last index, then removes
            // index 1 and notifies that removal.
            noOpenAppList.add(openAppList[position])
            noOpenAdapter?.notifyItemInserted(noOpenAppList.size - 1)
            openAppList.removeAt(position)
            openAdapter?.notifyItemRemoved(position)
        }
        //未开启列表点击切换到开启
        noOpenAdapter?.setOnItemClickListener { adapter, view, position ->
            val packageName = noOpenAppList[position].applicationInfo.packageName
            // Mirror of the open-list handler; whiteList.add performs no duplicate check.
            whiteList.add(packageName)
            openAppList.add(noOpenAppList[position])
            openAdapter?.notifyItemInserted(openAppList.size - 1)
            noOpenAppList.removeAt(position)
            noOpenAdapter?.notifyItemRemoved(position)
        }

    }
}
