package com.zm.module.clean.component.layout

/** The views a clean presenter builds, and who hears about them. */
class LayoutComponent {
    /** Set on a presenter (CleanBasePresenter.setLayoutListener) to hear about its views. */
    interface LayoutListener
}
