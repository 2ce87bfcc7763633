// Part of the back-end stand-in: the task centre's web pages (the task page and the game page, whose
// scripts talk to the app through its JavaScript bridge as the real pages do), the pictures of the
// invitation poster, and the endpoints the app's task code calls. Coins are credited
// to the asking device under settings "coins", where /coin/info reads them.
package server

import org.json.JSONObject
import server.BackendServer.Companion.fail
import server.BackendServer.Companion.ok
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

internal fun BackendServer.taskRoutes() {
    // A level of the game passed: 10 coins per level, once per level.
    route("/game/level") { req ->
        val udi = udiOf(req)
        val level = req.optInt("level")
        if (level <= 0) return@route fail(1, "no level")
        if (done("game_levels", udi, level)) return@route fail(2, "level already passed")
        store("game_levels").add(JSONObject().put("udi", udi).put("level", level))
        ok(JSONObject().put("coin", credit(udi, 10 * level)))
    }
    // The doubled reward of a level passed: its coins again, once.
    route("/game/double") { req ->
        val udi = udiOf(req)
        val level = req.optInt("level")
        if (!done("game_levels", udi, level)) return@route fail(3, "level not passed")
        if (done("game_doubles", udi, level)) return@route fail(2, "already doubled")
        store("game_doubles").add(JSONObject().put("udi", udi).put("level", level))
        ok(JSONObject().put("coin", credit(udi, 10 * level)))
    }
    // What a jump ahead to a level is worth: 5 coins per level; nothing is credited yet.
    route("/game/jump") { req ->
        val level = req.optInt("level")
        if (level <= 0) fail(1, "no level") else ok(JSONObject().put("coin", 5 * level))
    }
    // The jump taken: its coins, once per level.
    route("/game/jump/reward") { req ->
        val udi = udiOf(req)
        val level = req.optInt("level")
        if (level <= 0) return@route fail(1, "no level")
        if (done("game_jumps", udi, level)) return@route fail(2, "already jumped")
        store("game_jumps").add(JSONObject().put("udi", udi).put("level", level))
        ok(JSONObject().put("coin", credit(udi, 5 * level)))
    }
    // The invitation poster of an invite code: its pictures and the domain of the invitation page.
    route("/invite/share") { req ->
        if (req.optString("invite_code").isEmpty()) return@route fail(1, "no invite code")
        keep("invite_shares", req)
        val base = "http://127.0.0.1:${BackendServer.PORT}"
        ok(JSONObject().put("bg_img", "$base/h5/share/bg.png").put("logo_img", "$base/h5/share/logo.png").put("domain", base))
    }
}

/** The asking device: the app's requests carry it in a header. */
private fun udiOf(req: JSONObject): String = req.optString("_udi")

private fun BackendServer.done(store: String, udi: String, level: Int): Boolean =
    store(store).any { it.getString("udi") == udi && it.getInt("level") == level }

/** Adds [coin] to the device's coins; returns [coin]. */
internal fun BackendServer.credit(udi: String, coin: Int): Int {
    synchronized(settings) {
        val coins = settings.optJSONObject("coins") ?: JSONObject().also { settings.put("coins", it) }
        coins.put(udi, coins.optInt(udi) + coin)
    }
    return coin
}

internal object TaskPages {
    /** The pictures of the invitation poster: a plain background and logo. */
    fun picture(path: String): ByteArray? {
        val (size, color) = when (path) {
            "/h5/share/bg.png" -> 360 to 0xF2994A
            "/h5/share/logo.png" -> 64 to 0x2F80ED
            else -> return null
        }
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, color)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun page(path: String): String? = when (path) {
        "/h5/task/index.html" -> page("福利中心", TASK)
        "/h5/game/index.html" -> page("活动", GAME)
        else -> null
    }

    private fun page(title: String, body: String) = """<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>$title</title>
<style>body{font-family:sans-serif;margin:12px}button{margin:4px;padding:8px}#log{font-size:12px;color:#555;white-space:pre-wrap}</style>
</head><body><h2>$title</h2><p>金币：<b id="coin">-</b></p>$body<div id="log"></div>
<script>
var udi = '';
function log(name, r) { document.getElementById('log').textContent = name + ': ' + JSON.stringify(r) + '\n' + document.getElementById('log').textContent; }
function bridge(f) { if (window.WebViewJavascriptBridge) f(WebViewJavascriptBridge); else document.addEventListener('WebViewJavascriptBridgeReady', function () { f(WebViewJavascriptBridge); }); }
function call(name, data) { bridge(function (b) { b.callHandler(name, data, function (r) { log(name, r); }); }); }
bridge(function (b) {
  ['updateTask', 'updateLele', 'sign', 'videoAdCallback', 'guessAdCallback', 'signInVideoAdCallback', 'gameReviveCallback',
   'gameSpiritCallback', 'gameDoubleCallback', 'lotteryAdCallback', 'stopMusic', 'startMusic', 'adCallback', 'adCloseCallback', 'levelCallback']
    .forEach(function (n) { b.registerHandler(n, function (d, cb) { log('app → ' + n, d); if (cb) cb('1'); }); });
  b.registerHandler('coinBalance', function (d) { document.getElementById('coin').textContent = d.coin; });
  b.registerHandler('clickBack', function (d, cb) { cb(history.length > 1 ? '1' : '0'); if (history.length > 1) history.back(); });
  b.callHandler('getEquipmentInformation', null, function (r) { log('getEquipmentInformation', r); udi = JSON.parse(r).udi; });
  b.callHandler('checkLogin', null, function (r) { log('checkLogin', r); });
});
</script></body></html>"""

    private const val TASK = """
<button onclick="call('signInShowDialog', {coin: 10, type: 1})">签到</button>
<button onclick="call('showLotteryFailDialog', {coin: 20})">抽奖</button>
<button onclick="call('videoAd', {taskId: 1})">看视频</button>
<button onclick="call('taskNotify', {})">签到提醒</button>
<button onclick="call('redBoxRainNotify', {f: '明日', f1: '20:00:00'})">红包雨提醒</button>
<button onclick="call('copyText', {text: udi})">复制</button>
<button onclick="call('setValue', {key: 'invite_code', value: 'INV' + udi}); call('shareTextToWx', {})">邀请海报</button>
<button onclick="call('newShareTextToWx', {title: '福利中心', summary: '签到领金币', url: location.href, imgUrl: ''})">分享</button>
<button onclick="call('valueGet', {key: 'invite_code'})">读取</button>
<button onclick="call('callPhone', {phone: '10086'})">客服电话</button>
<button onclick="call('downloadAPK', {url: location.origin + '/h5/app.apk'})">下载</button>
<button onclick="call('goWebViewPage', {url: '/h5/game/index.html'})">打开页面</button>
<button onclick="call('jumpBrowser', {url: location.href})">浏览器</button>
<button onclick="call('pushUri', {url: '/module_clean/main'})">去清理</button>
<button onclick="call('checkLoginForLogin', {from: 'task'})">登录</button>
<button onclick="call('onEvent', {act: 'user_action', data: 'fuli_tab,task_click,null,null'})">事件</button>
<button onclick="call('bindWx', {})">绑定微信</button>
<button onclick="call('goBack', {})">返回</button>"""

    private const val GAME = """
<button onclick="call('showGameAdDialog', {isSuccess: true, level: 3, energy: '5'})">过关</button>
<button onclick="call('showJumpAdDialog', {level: 4, type: 1, activityId: 'jump', buttonText: '跳关', vedioAdName: '', dialogAdName: '', callBack: 'levelCallback'})">跳关</button>
<button onclick="call('showNormalAdDialog', {coin: 100, type: 1, buttonText: '看视频', activityId: 'redpacketrain', callBack: 'adCallback', closeCallBack: 'adCloseCallback', starNum: 3})">红包</button>
<button onclick="call('showGameAdVedio', {type: 1})">复活</button>
<button onclick="call('showGuessDialog', {})">宝箱</button>
<button onclick="call('showNewComerDialog', {coin: '500'})">新人</button>
<button onclick="call('showDialog', {type: 'startGame', position: 2})">开始</button>
<button onclick="call('refreshAndClear', {})">刷新</button>"""
}
