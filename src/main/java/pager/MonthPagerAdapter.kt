/*
 * Backs a ViewPager calendar where position p shows the month p months after firstMonth, for
 * monthCount months. pageForRange sets the range, while setSelectableDays and setPickedDate store
 * which days are enabled and picked. bindPages then pushes that state into every page currently
 * instantiated. A tap on a day picks it, rebinds the live pages and then notifies the listener.
 */
package pager

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.math.MathUtils
import androidx.viewpager.widget.PagerAdapter
import com.brabevo.timeline.calendar.MonthPageView
import java.util.Calendar

/** The calendar's pages: one month each, from the range's first month to its last, several side by side. */
class MonthPagerAdapter(
    private val context: Context,
    private val layoutResId: Int,
    private val monthViewId: Int
) : PagerAdapter() {

    interface OnDaySelectedListener {
        fun onDaySelected(day: Calendar)
    }

    private val firstMonth = Calendar.getInstance()
    private var monthCount = 0
    private var monthsPerPage = 1
    private var pickedDay: Calendar? = null
    /**
     * The keys are monthIndex values and the values are days of the month; e.g. 2024-03-05 and
     * 2024-03-20 give {24290: {5, 20}}, since 2024 * 12 + 2 (zero-based March) = 24290.
     */
    private val selectableDays = HashMap<Int, MutableSet<Int>>()
    /**
     * Holds only the live pages, keyed by position: instantiateItem adds them and destroyItem
     * removes them, so rebinding never touches pages that are not created.
     */
    private val pages = SparseArray<MonthPageView>()
    private var onDaySelectedListener: OnDaySelectedListener? = null

    fun setMonthsPerPage(months: Int) {
        monthsPerPage = months
        notifyDataSetChanged()
    }

    fun setOnDaySelectedListener(listener: OnDaySelectedListener) {
        onDaySelectedListener = listener
    }

    fun setPickedDate(day: Calendar) {
        // The day is cloned so that later changes to the caller's Calendar do not move the picked
        // day.
        pickedDay = day.clone() as Calendar
        bindPages()
    }

    fun setSelectableDays(days: Set<Calendar>) {
        selectableDays.clear()
        for (day in days) {
            selectableDays.getOrPut(monthIndex(day)) { HashSet() }.add(day[Calendar.DAY_OF_MONTH])
        }
        bindPages()
    }

    /** Pages the months from start's to end's; returns the page of the month that [currentPage] showed, kept in the range. */
    fun pageForRange(start: Calendar, end: Calendar, currentPage: Int): Int {
        // This is computed before firstMonth is reset, turning the old page into an absolute
        // month. E.g. an old start of Jan 2024 (24288) on page 3 is April 2024 (24291); a new
        // start of Mar 2024 (24290) then returns page 1.
        val shownMonth = monthIndex(firstMonth) + currentPage
        // clear() resets every field, including the time, so firstMonth becomes exactly the first
        // of start's month.
        firstMonth.clear()
        firstMonth.set(start[Calendar.YEAR], start[Calendar.MONTH], 1)
        // An end before start gives 0 months rather than a negative count, and the clamp below
        // then returns page 0.
        monthCount = Math.max(monthIndex(end) - monthIndex(start) + 1, 0)
        notifyDataSetChanged()
        return MathUtils.clamp(shownMonth - monthIndex(start), 0, Math.max(monthCount - 1, 0))
    }

    override fun getCount() = monthCount

    // Fewer months than a page holds share the whole width.
    override fun getPageWidth(position: Int) = 1f / Math.min(monthsPerPage, Math.max(monthCount, 1))

    // Pages are made again after every change of the range, as each position then shows another month.
    override fun getItemPosition(item: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = LayoutInflater.from(context).inflate(layoutResId, container, false)
        val page = item.findViewById<MonthPageView>(monthViewId)!!
        page.onDayClickListener = object : MonthPageView.OnDayClickListener {
            override fun onDayClick(pageView: MonthPageView, day: Calendar) {
                setPickedDate(day)
                onDaySelectedListener?.onDaySelected(day)
            }
        }
        pages.put(position, page)
        bindPage(position, page)
        container.addView(item)
        return item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        pages.remove(position)
    }

    private fun bindPages() {
        for (i in 0 until pages.size()) {
            bindPage(pages.keyAt(i), pages.valueAt(i))
        }
    }

    private fun bindPage(position: Int, page: MonthPageView) {
        val month = firstMonth.clone() as Calendar
        month.add(Calendar.MONTH, position)
        val picked = pickedDay
        // The value -1 tells the page that no day is picked in this month.
        val pickedDayOfMonth = if (picked != null && monthIndex(picked) == monthIndex(month)) picked[Calendar.DAY_OF_MONTH] else -1
        page.setDate(pickedDayOfMonth, month[Calendar.MONTH], month[Calendar.YEAR], month.firstDayOfWeek,
            selectableDays[monthIndex(month)] ?: emptySet())
    }

    private fun monthIndex(day: Calendar) = day[Calendar.YEAR] * 12 + day[Calendar.MONTH]
}
