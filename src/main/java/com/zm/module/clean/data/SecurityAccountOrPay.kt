package com.zm.module.clean.data

/**
 * A row of a safety checklist (account, payment, software, Wi-Fi): its title, whether it is done
 * ([iconShow]) and whether it is being checked now ([scanState] 1).
 */
class SecurityAccountOrPay(val title: String, var iconShow: Boolean = false, var scanState: Int = 0)
