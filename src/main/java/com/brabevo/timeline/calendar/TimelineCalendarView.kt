/*
 * Shows a calendar pager of months between a start and an end date and keeps one picked date in
 * that range. Construction inflates a layout, moves its children into this view group and attaches
 * a MonthPagerAdapter with two months per page. Day taps flow from the adapter to
 * onDayPickedListener. Dates map to pages by counting whole months from the start date, and a flag
 * hides the scroll-state change of programmatic scrolls from wrapped page listeners.
 */
package com.brabevo.timeline.calendar

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.math.MathUtils
import androidx.viewpager.widget.ViewPager
import com.brabevo.timeline.R
import pager.MonthPagerAdapter
import java.util.Calendar
import java.util.Date

class TimelineCalendarView : ViewGroup {
    interface DayPickedListener {
        fun onDayPicked(day: Calendar)
    }

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: MonthPagerAdapter
    var onDayPickedListener: DayPickedListener? = null
    private val layoutResId = R.layout.day_picker_content_material
    private val pickedDate = Calendar.getInstance()
    private val startDate = Calendar.getInstance()
    private val endDate = Calendar.getInstance()
    private val tmpCalendar = Calendar.getInstance()
    /**
     * Set by scrollToPage, then cleared by the addPageListener wrapper on the next scroll-state
     * change, which it hides from the caller.
     */
    private var programmaticScroll = false

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    /**
     * Add a listener to handle page changes.
     *
     * @param listener the [androidx.viewpager.widget.ViewPager.OnPageChangeListener] to add.
     */
    fun addPageListener(listener: ViewPager.OnPageChangeListener) {
        // Only scroll-state changes are forwarded, so the caller's onPageScrolled and
        // onPageSelected are never called through this wrapper.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {}

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                if (!programmaticScroll) {
                    listener.onPageScrollStateChanged(state)
                }
                // Cleared on every state change, so only the first state callback after a
                // programmatic scroll is held back.
                programmaticScroll = false
            }
        })
    }

    /**
     * Scroll to the currently selected date.
     *
     * @return the position that it scrolled to.
     */
    fun scrollToPickedDate(): Int {
        val position = pageForDate(pickedDate.timeInMillis)
        scrollToPage(position)
        return position
    }

    fun scrollToPage(position: Int) {
        // Moving to the item already shown fires no state change, so setting the flag then would
        // leave it set and hide the next user swipe.
        if (viewPager.currentItem != position) {
            programmaticScroll = true
        }
        viewPager.setCurrentItem(position, true)
    }

    fun getEndDateMs(): Long {
        return endDate.timeInMillis
    }

    fun setEndDateMs(endDateMs: Long) {
        this.endDate.timeInMillis = endDateMs
        refreshPages()
    }

    fun getPickedDateMs(): Long {
        return pickedDate.timeInMillis
    }

    fun setPickedDateMs(dateMs: Long) {
        var newDateMs = dateMs
        // Only the lower bound is enforced; a later date is kept as given, while pageForDate still
        // clamps its page.
        if (newDateMs < startDate.timeInMillis) {
            newDateMs = startDate.timeInMillis
        }

        pickedDate.timeInMillis = newDateMs
        val page = pageForDate(newDateMs)
        if (page != viewPager.currentItem) {
            viewPager.setCurrentItem(page, true)
        }

        Log.v(TAG, "setPickedDateMs()::New picked date = " + Date(newDateMs))
        // The adapter gets the shared tmpCalendar, whose time changes on every later
        // calendarForMillis call.
        pagerAdapter.setPickedDate(calendarForMillis(newDateMs))
    }

    fun getStartDateMs(): Long {
        return startDate.timeInMillis
    }

    fun setStartDateMs(startDateMs: Long) {
        this.startDate.timeInMillis = startDateMs
        refreshPages()
    }

    /**
     * Counts month steps, ignoring day and time: start in November (MONTH 10), end in February
     * (MONTH 1) of the next year gives 1 * 12 + (1 - 10) = 3; an earlier end gives a negative
     * count.
     */
    private fun monthsBetween(start: Calendar, end: Calendar): Int {
        val yearDiff = end[Calendar.YEAR] - start[Calendar.YEAR]
        val monthDiff = end[Calendar.MONTH] - start[Calendar.MONTH]
        return yearDiff * 12 + monthDiff
    }

    private fun pageForDate(day: Long): Int {
        val total = monthsBetween(startDate, endDate)
        // A date before the start maps to page 0, and one past the end maps to the end date's
        // month count.
        return MathUtils.clamp(monthsBetween(startDate, calendarForMillis(day)), 0, total)
    }

    private fun calendarForMillis(millis: Long): Calendar {
        tmpCalendar.timeInMillis = millis
        return tmpCalendar
    }

    private fun initViews() {
        pagerAdapter = MonthPagerAdapter(context, R.layout.date_picker_month_item_material, R.id.month_view)
        pagerAdapter.setMonthsPerPage(2)

        // Inflated without attaching; only its children end up in this view group.
        val content = LayoutInflater.from(context).inflate(layoutResId, this, false) as ViewGroup
        // Transfer all children from content to here
        while (content.childCount > 0) {
            val child = content.getChildAt(0)
            // Detaching first is required, because addView throws IllegalStateException for a view
            // that still has a parent.
            content.removeViewAt(0)
            addView(child)
        }

        // Found only after the transfer, since the pager is a child of this view from then on.
        viewPager = findViewById<ViewPager>(R.id.pager_calendar_picker)!!
        viewPager.adapter = pagerAdapter
        pagerAdapter.setOnDaySelectedListener(object : MonthPagerAdapter.OnDaySelectedListener {
            override fun onDaySelected(day: Calendar) {
                onDayPickedListener?.onDayPicked(day)
            }
        })
    }

    private fun refreshPages() {
        // The adapter picks the page from the new range and the current item; this jump does not
        // set programmaticScroll.
        val position = pagerAdapter.pageForRange(startDate, endDate, viewPager.currentItem)
        viewPager.setCurrentItem(position)
    }

    fun setSelectableDays(days: Set<Calendar>, startFirst: Boolean) {
        pagerAdapter.setSelectableDays(days)

        // startFirst takes the latest day and otherwise the earliest as the start date; an empty
        // set throws at index 0.
        val selectedDate = (if (startFirst) days.sortedDescending() else days.sorted())[0]

        // Each setter runs refreshPages, so the pager is repositioned twice, the second time with
        // the end set to now.
        setStartDateMs(selectedDate.timeInMillis)
        setEndDateMs(System.currentTimeMillis())
    }

    /**
     * Only the pager is placed, filling the whole bounds.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = viewPager
        val width = r - l
        val height = b - t
        child.layout(0, 0, width, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This view takes the pager's size, including its measured-state bits.
        measureChild(viewPager, widthMeasureSpec, heightMeasureSpec)
        val width = viewPager.measuredWidthAndState
        val height = viewPager.measuredHeightAndState
        setMeasuredDimension(width, height)
    }

    companion object {
        private const val TAG = "TimelineCalendarView"
    }
}
