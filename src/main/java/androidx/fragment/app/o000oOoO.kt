package androidx.fragment.app

/**
 * A [FragmentPagerAdapter] whose pages come from [OooO00o].
 */
abstract class o000oOoO(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    abstract fun OooO00o(position: Int): Fragment

    override fun getItem(position: Int): Fragment = OooO00o(position)
}
