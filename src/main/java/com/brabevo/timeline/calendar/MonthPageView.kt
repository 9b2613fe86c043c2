/*
 * Draws one calendar month as a grid: a centred month-and-year header, a row of short weekday
 * names, then up to six week rows of day numbers. setDate fills the state that drawing and touch
 * handling read: month, year, first weekday of the month, day count, today, selected day and the
 * set of selectable days. onMeasure asks for a size from resource dimensions, and onLayout scales
 * the header and row heights to the bounds actually given. onDraw draws the header, weekday names
 * and days in that order. Touch events track the pressed cell, and on release a selectable day is
 * reported to onDayClickListener as a Calendar at midnight.
 */
package com.brabevo.timeline.calendar

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import com.brabevo.timeline.R
import com.brabevo.timeline.TimelineView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.text.DateFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashSet
import java.util.Locale

/**
 *
 * 指定された月の全日を表示する
 *
 *
 */
class MonthPageView : View {

  private var selectorRadius = 0 // 日付選択状態の円の半径

  private var dayWidth = 0 // 日付のセルの幅

  private var dayHeight = 0 // 日付のセルの高さ
  var monthYearLabel: String? = null // 表示する年月文字
    private set

  private var month = 0 // 指定された月(0~11)
  private var year = 0 // 指定された年
  // 以下はレイアウト時にスケーリングしたサイズ
  private var scaledMonthHeight = 0
  /**
   * The scaled values are set only in onLayout, and stay zero until the first layout with changed
   * bounds.
   */
  private var scaledWeekDayHeight = 0
  private var scaledDayHeight = 0
  private var scaledDayWidth = 0
  private var scaledSelectorRadius = 0
  /**
   * Content width and height of the laid-out view, with padding already subtracted; getDayAt
   * measures touch positions against these.
   */
  private var viewWidth = 0
  private var viewHeight = 0
  private var daysInMonth = 0
  /**
   * A Calendar.DAY_OF_WEEK value (1 = Sunday through 7 = Saturday) for day 1 of the shown month,
   * set in setDate.
   */
  private var firstWeekdayOfMonth = 0

  private val monthPaint = TextPaint()
  private val weekDayPaint = TextPaint()
  private val dayPaint = TextPaint()
  private val selectedPaint = Paint()
  private val pressedPaint = Paint()
  private val highlightPaint = Paint()
  var onDayClickListener: OnDayClickListener? = null
  private var monthHeight = 0
  private var weekDayHeight = 0
  /**
   * Short weekday names in column order, starting from firstDayOfWeek; rebuilt by updateDayNames
   * whenever that start day changes.
   */
  private val dayNames = arrayOfNulls<String>(DAYS_IN_WEEK)
  private val locale = Locale.getDefault()
  private val calendar = Calendar.getInstance(locale)
  private var numberFormat = NumberFormat.getIntegerInstance(locale)
  /**
   * Selected, today and pressed days are 1-based days of the shown month; NO_DAY (-1), or any
   * value outside 1..daysInMonth, matches no cell, so nothing is highlighted.
   */
  private var selectedDay = NO_DAY
  private var todayDay = NO_DAY
  /**
   * Monday until setDate or setFirstDayOfWeek gives a valid value; updateDayNames during init
   * already reads it.
   */
  private var firstDayOfWeek = DEFAULT_FIRST_DAY_OF_WEEK
  private val availableDays = HashSet<Int>()// 選択可能な日付
  private var pressedDay = NO_DAY
  private var lastPressedDay = NO_DAY

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  @RequiresApi(api = 21)
  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyleAttr, defStyleRes)

  /**
   * 曜日の表示設定を適用
   */
  private fun applyWeekDayStyle() {
    val weekDayTypeface: String =
      context.resources.getString(R.string.date_picker_day_of_week_typeface)
    val weekDayTextSize: Int =
      context.resources.getDimensionPixelSize(R.dimen.date_picker_day_of_week_text_size)
    weekDayPaint.isAntiAlias = true
    weekDayPaint.textSize = weekDayTextSize.toFloat()
    weekDayPaint.setTypeface(Typeface.create(weekDayTypeface, Typeface.NORMAL))
    // Centre alignment makes the x passed to drawText the middle of the text, so callers pass the
    // centre of the cell.
    weekDayPaint.setTextAlign(Paint.Align.CENTER)
    weekDayPaint.setStyle(Paint.Style.FILL)
    weekDayPaint.color = ContextCompat.getColor(context, R.color.calendar_week_day_text)
    invalidate()
  }

  /**
   * 日付の表示設定を適用
   */
  private fun applyDayStyle() {
    val dayTypeface: String = context.resources.getString(R.string.date_picker_day_typeface)
    val textSize: Int = context.resources.getDimensionPixelSize(R.dimen.date_picker_day_text_size)
    dayPaint.isAntiAlias = true
    dayPaint.textSize = textSize.toFloat()
    dayPaint.setTypeface(Typeface.create(dayTypeface, Typeface.NORMAL))
    dayPaint.setTextAlign(Paint.Align.CENTER)
    dayPaint.setStyle(Paint.Style.FILL)
    dayPaint.color = ContextCompat.getColor(context, R.color.calendar_day_text)
    invalidate()
  }

  /**
   * 月の表示設定を適用
   */
  private fun applyMonthStyle() {
    val monthTypeface: String = context.resources.getString(R.string.date_picker_month_typeface)
    val monthSize: Int = context.resources.getDimensionPixelSize(R.dimen.date_picker_month_text_size)
    monthPaint.isAntiAlias = true
    monthPaint.textSize = monthSize.toFloat()
    monthPaint.setTypeface(Typeface.create(monthTypeface, Typeface.NORMAL))
    monthPaint.setTextAlign(Paint.Align.CENTER)
    monthPaint.setStyle(Paint.Style.FILL)
    monthPaint.color = ContextCompat.getColor(context, R.color.calendar_month_text)
    invalidate()
  }

  /**
   * 日付と選択・無効状態を表示
   * @param canvas 描画キャンバス
   */
  private fun drawDays(canvas: Canvas) {
    // This local hides the field of the same name and holds the total height of the month and
    // weekday header bands, where the first week row starts.
    val dayHeight: Int = scaledMonthHeight + scaledWeekDayHeight
    val cellHeight: Int = scaledDayHeight
    val cellWidth: Int = scaledDayWidth
    // ascent is negative and descent positive, so subtracting their half-sum from the row centre
    // gives a baseline that centres the digits vertically.
    val halfLineHeight = (dayPaint.ascent() + dayPaint.descent()) / 2f
    // 最初の週の行の中心Y座標
    var y = dayHeight + cellHeight / 2
    // 最初の日付が何列目に来るかを算出
    var day = 1
    // Column of day 1; the loop then walks the days left to right, wrapping to a new row after the
    // seventh column.
    var j = getFirstDayOffset()
    while (day <= daysInMonth) {
      val x = cellWidth * j + cellWidth / 2
      // Despite its name, this flag means the day is in availableDays, not that it is the selected
      // day.
      val selected = isAvailableDay(day)
      val selectedDay = selectedDay == day
      val pressedDay = pressedDay == day
      // 選択日の背景円
      if (selectedDay) {
        // 押下中はハイライト色で表示
        val paint = if (pressedDay) {
          highlightPaint
        } else {
          selectedPaint
        }
        // x and y are relative to the content area, because onDraw has already translated the
        // canvas by the padding.
        canvas.drawCircle(
          x.toFloat(),
          y.toFloat(),
          scaledSelectorRadius.toFloat(),
          paint
        )
      } else if (pressedDay && selected) {
        // 押下中の選択可能日の背景円
        canvas.drawCircle(
          x.toFloat(),
          y.toFloat(),
          scaledSelectorRadius.toFloat(),
          pressedPaint
        )
      }
      // 本日(未選択)の文字は選択色、選択日の文字は白、選択可能日は黒、それ以外はグレー
      val textColor = if (todayDay == day && !selectedDay) {
        // Text colour priority: today (when not selected) takes the selection colour, the selected
        // day is white, other selectable days black, and the rest cool gray.
        selectedPaint.color
      } else if (selectedDay) {
        Color.WHITE
      } else if (selected) {
        Color.BLACK
      } else {
        ContextCompat.getColor(context, R.color.cool_gray)
      }
      dayPaint.setColor(textColor)
      canvas.drawText(
        numberFormat.format(day.toLong()),
        x.toFloat(),
        y - halfLineHeight,
        dayPaint
      )
      // 次の曜日へ
      j++
      if (j == DAYS_IN_WEEK) {
        // After the last column, return to the first column and move y down one row.
        j = 0
        y += cellHeight
      }
      day++
    }
  }

  /**
   * 曜日ラベルを表示（日月火....）
   * @param canvas 描画キャンバス
   */
  private fun drawWeekDays(canvas: Canvas) {
    val dayOfWeekHeight: Int = scaledMonthHeight
    val cellWidth: Int = scaledDayWidth
    val halfLineHeight = (weekDayPaint.ascent() + weekDayPaint.descent()) / 2f
    val y = dayOfWeekHeight + scaledWeekDayHeight / 2
    for (i in 0 until DAYS_IN_WEEK) {
      val x = cellWidth * i + cellWidth / 2
      val dayName = dayNames[i]
      if (dayName != null) {
        canvas.drawText(dayName, x.toFloat(), y - halfLineHeight, weekDayPaint)
      }
    }
  }

  override fun getFocusedRect(r: Rect) {
    // NO_DAY is -1, so a positive value means a cell is under the finger, and its bounds become
    // the focused rectangle.
    if (pressedDay > 0) {
      getDayBounds(pressedDay, r)
    } else {
      super.getFocusedRect(r)
    }
  }

  /**
   * 年月を表示
   * @param canvas 描画キャンバス
   */
  private fun drawMonthYearLabel(canvas: Canvas) {
    val x = viewWidth / 2f
    val lineHeight = monthPaint.ascent() + monthPaint.descent()
    // Centres the label vertically in the header band: the height minus the (negative) ascent plus
    // descent, halved, gives the baseline.
    val y = (scaledMonthHeight - lineHeight) / 2f
    canvas.drawText(
      monthYearLabel!!,
      x,
      y,
      monthPaint
    )
  }

  // 最初の表示日付のカレンダー内での相対位置を取得
  private fun getFirstDayOffset(): Int {
    // Counts columns from the week start to day 1, wrapping around the week. Example: the month
    // starts on Sunday (1) and weeks start on Monday (2), so -1 becomes 6 and day 1 sits in the
    // last column.
    val offset = firstWeekdayOfMonth - firstDayOfWeek
    return if (firstWeekdayOfMonth < firstDayOfWeek) offset + DAYS_IN_WEEK else offset
  }

  private fun getDayBounds(day: Int, outBounds: Rect): Boolean {
    if (!isValidDay(day)) {
      return false
    }
    // 日付の上下左右の位置を算出して、引数のRectを修正
    val dayOffset = day - 1 + getFirstDayOffset()
    // Example: offset 6, day 10 gives dayOffset 15, so column 1 and row 2.
    val col = dayOffset % DAYS_IN_WEEK
    val left: Int = paddingLeft + col * scaledDayWidth
    val row = dayOffset / DAYS_IN_WEEK
    // Unlike drawing, these bounds are in view coordinates, so padding is added back.
    val top: Int = paddingTop + scaledMonthHeight + scaledWeekDayHeight + row * scaledDayHeight
    outBounds.set(left, top, left + scaledDayWidth, top + scaledDayHeight)
    return true
  }

  /**
   * 引数のx,y座標に対応する日付セルの日付を取得
   * @param x 　x座標
   * @param y 　y座標
   * @return 対応する日付
   */
  private fun getDayAt(x: Int, y: Int): Int {
    val xPos = x - paddingLeft
    if (xPos < 0 || xPos >= viewWidth) {
      return NO_DAY
    }
    val dayStart: Int = scaledMonthHeight + scaledWeekDayHeight // ヘッダー分のずれを修正
    val yPos = y - paddingTop
    if (yPos < dayStart || yPos >= viewHeight) {
      return NO_DAY
    }
    // 行・列から算出して日付を修正して返却
    val row = (yPos - dayStart) / scaledDayHeight
    // Column from the share of the width. Example: width 700, xPos 150 gives 150*7/700 = 1.
    val column = xPos * DAYS_IN_WEEK / viewWidth
    // Reverses getDayBounds. Example: column 1, row 2, offset 6 gives 1-6+1+14 = 10; cells before
    // day 1 or after the last day fail isValidDay and return NO_DAY.
    val day = column - getFirstDayOffset() + 1 + row * DAYS_IN_WEEK
    return if (!isValidDay(day)) {
      NO_DAY
    } else day
  }

  // 特定の月の日数を取得
  private fun getDaysInMonth(month: Int, year: Int): Int {
    when (month) {
      Calendar.JANUARY,
      Calendar.MARCH,
      Calendar.MAY,
      Calendar.JULY,
      Calendar.AUGUST,
      Calendar.OCTOBER,
      Calendar.DECEMBER -> return 31
      Calendar.APRIL,
      Calendar.JUNE,
      Calendar.SEPTEMBER,
      Calendar.NOVEMBER -> return 30
      // Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28. Any month outside 0..11 throws.
      Calendar.FEBRUARY -> return if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) 29 else 28
      else -> throw IllegalArgumentException("Invalid Month")
    }
  }

  /** 選択日点とその他月描画に必要な文字列のスタイル設定を一気に読み込む */
  private fun applyStyles() {
    // Each call sets up one paint and requests a redraw; the order does not matter, as no step
    // reads another's paint.
    applyMonthStyle()
    applyWeekDayStyle()
    applyDayStyle()
    applySelectedStyle()
    applyPressedStyle()
    applyHighlightStyle()
  }

  // 基本サイズをリソースから読み込み、一度の処理である程度の位置を確定しておく
  private fun init() {
    // Runs once from the init block, after every property initializer above it, so locale,
    // calendar and the paints already exist. The unscaled sizes read here feed onMeasure and the
    // scaling in onLayout.
    val res: Resources = kotlin.run { context.getResources() }
    monthHeight = res.getDimensionPixelSize(R.dimen.date_picker_month_height)
    weekDayHeight = res.getDimensionPixelSize(R.dimen.date_picker_day_of_week_height)
    dayHeight = res.getDimensionPixelSize(R.dimen.date_picker_day_height)
    dayWidth = res.getDimensionPixelSize(R.dimen.date_picker_day_width)
    selectorRadius =
      res.getDimensionPixelSize(R.dimen.date_picker_day_selector_radius)
    numberFormat = NumberFormat.getIntegerInstance(locale)
    // No month has been set yet, so the label shows the calendar's current month and year until
    // setDate.
    updateMonthYearLabel()
    updateDayNames()
    applyStyles()
  }

  private fun isAvailableDay(day: Int): Boolean {
    // 選択可能な日付を判定
    return availableDays.contains(day)
  }

  /**
   * The translation keeps the drawing code free of padding, and undoing it leaves the canvas as it
   * was for any later drawing.
   */
  override fun onDraw(canvas: Canvas) {
    // パディング分だけ描画位置をずらす
    canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
    // 年月を表示
    drawMonthYearLabel(canvas)
    // 曜日を表示
    drawWeekDays(canvas)
    // 日付とその状態を表示
    drawDays(canvas)
    // 描画位置の修正を直して終了
    canvas.translate(-paddingLeft.toFloat(), -paddingTop.toFloat())
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // Bounds that did not change keep the scaled sizes from the last layout.
    if (!changed) {
      return
    }
    // Padding is subtracted from both sides, so w and h first lose the right and bottom padding,
    // then the left and top.
    val w: Int = right - left - getPaddingRight()
    val h: Int = bottom - top - getPaddingBottom()
    val paddedWidth: Int = w - getPaddingLeft()
    val paddedHeight: Int = h - getPaddingTop()
    // サイズ変更がないなら何もしない
    if (paddedWidth == viewWidth && paddedHeight == viewHeight) {
      return
    }
    viewWidth = paddedWidth
    viewHeight = paddedHeight
    val measuredPaddedHeight: Int = measuredHeight - getPaddingTop() - getPaddingBottom()
    // Ratio of the height actually given to the measured height. Example: measured padded height
    // 300 laid out at 240 gives 0.8, so a 50 px month band becomes 40 px.
    val scaleH = viewHeight / measuredPaddedHeight.toFloat()
    val scaledMonthH = (monthHeight * scaleH).toInt()
    // Cell width comes from dividing the available width by seven, not from the dayWidth resource,
    // and the remainder of the division is left unused.
    val scaledDayWidth = viewWidth / DAYS_IN_WEEK
    this.scaledMonthHeight = scaledMonthH
    scaledWeekDayHeight = (weekDayHeight * scaleH).toInt()
    scaledDayHeight = (dayHeight * scaleH).toInt()
    this.scaledDayWidth = scaledDayWidth
    // use the full possible width of the selector
    val maxSelectorWidth = scaledDayWidth / 2 + Math.min(getPaddingLeft(), getPaddingRight())
    // The circle may spill past half a cell into the padding: sideways by the smaller of the left
    // and right padding, and downward by the bottom padding.
    val maxSelectorHeight = scaledDayHeight / 2 + getPaddingBottom()
    val maxSelectorRadius = Math.min(maxSelectorWidth, maxSelectorHeight)
    // The resource radius is used unless it exceeds both limits, in which case the smaller limit
    // is taken.
    scaledSelectorRadius = Math.min(selectorRadius, maxSelectorRadius)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Always reserves six week rows, the most any month can span, so every month gets the same
    // preferred height.
    val preferredHeight: Int =
      dayHeight * MAX_WEEK_ROWS + weekDayHeight + monthHeight + paddingTop + paddingBottom
    val preferredWidth: Int = dayWidth * DAYS_IN_WEEK + paddingLeft + paddingRight
    // resolveSize returns the preferred size unless the parent's spec is exact or caps it lower.
    setMeasuredDimension(
      View.resolveSize(preferredWidth, widthMeasureSpec),
      View.resolveSize(preferredHeight, heightMeasureSpec)
    )
  }

  override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
    // A disabled view shows no special pointer icon.
    return if (!isEnabled) {
      null
    } else super.onResolvePointerIcon(event, pointerIndex)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Adding 0.5 before truncating rounds positive coordinates to the nearest pixel.
    val touchX = (event.x + 0.5f).toInt()
    val touchY = (event.y + 0.5f).toInt()
    val action = event.action
    when (action) {
      // Returning false on a DOWN outside any day lets the event pass on, so this view gets no
      // further events from that gesture; on MOVE the event is always consumed.
      MotionEvent.ACTION_DOWN,
      MotionEvent.ACTION_MOVE -> {
        // 押下中の日付を保持して再表示
        val day = getDayAt(touchX, touchY)
        // Moving onto another cell, or off the grid (NO_DAY), moves the pressed highlight there.
        if (pressedDay != day) {
          pressedDay = day
          lastPressedDay = day
          invalidate()
        }
        // 日付以外の位置で押下された場合はイベントを消費しない
        return action != MotionEvent.ACTION_DOWN || day >= 0
      }
      MotionEvent.ACTION_UP -> {
        // The day under the release point is selected, which may differ from the day first
        // pressed; selectDay ignores NO_DAY and days that are not selectable.
        selectDay(getDayAt(touchX, touchY))
        pressedDay = NO_DAY
        invalidate()
      }
      MotionEvent.ACTION_CANCEL -> {
        // A cancelled gesture clears the highlight and selects nothing.
        pressedDay = NO_DAY
        invalidate()
      }
    }
    // UP and CANCEL, and any other action, are consumed.
    return true
  }

  private fun isValidDay(day: Int): Boolean {
    // Depends on daysInMonth, so before setDate it is 0 and no day is valid.
    return day in 1..daysInMonth
  }

  private fun isValidWeekDay(weekday: Int): Boolean {
    return weekday in 1..7
  }

  private fun isValidMonth(month: Int): Boolean {
    return month in 0..11
  }

  private fun selectDay(day: Int): Boolean {
    // Only days that exist in the month and are in availableDays reach the listener.
    if (!isValidDay(day) || !isAvailableDay(day)) {
      return false
    }
    // A fresh Calendar, so the listener cannot change the view's own calendar; the time fields are
    // cleared to midnight.
    val date = Calendar.getInstance(locale)
    date.set(year, month, day)
    date.set(Calendar.HOUR_OF_DAY, 0)
    date.set(Calendar.MINUTE, 0)
    date.set(Calendar.SECOND, 0)
    date.set(Calendar.MILLISECOND, 0)
    // With no listener set, the selection is still accepted and true is returned.
    onDayClickListener?.onDayClick(this@MonthPageView, date)
    return true
  }

  fun setFirstDayOfWeek(firstDayOfWeek: Int) {
    // Values outside 1..7 fall back to the locale's first day of the week.
    this.firstDayOfWeek =
      if (!isValidWeekDay(firstDayOfWeek)) {
        calendar.firstDayOfWeek
      } else {
        firstDayOfWeek
      }
    updateDayNames()
    invalidate()
  }

  fun setSelectedDay(day: Int) {
    // Not checked here; an out-of-range day simply draws no selection circle.
    selectedDay = day
    invalidate()
  }

  private fun isToday(day: Int, today: Calendar): Boolean {
    // Compares against the month and year set by setDate, not the calendar field.
    return year == today[Calendar.YEAR] && month == today[Calendar.MONTH] && day == today[Calendar.DAY_OF_MONTH]
  }

  /** 押下中の日付の背景色を設定 */
  private fun applyPressedStyle() {
    pressedPaint.isAntiAlias = true
    pressedPaint.style = Paint.Style.FILL
    pressedPaint.color = ContextCompat.getColor(context, R.color.calendar_pressed_day)
    invalidate()
  }

  /** 押下中の選択日の背景色を設定 */
  private fun applyHighlightStyle() {
    highlightPaint.isAntiAlias = true
    highlightPaint.style = Paint.Style.FILL
    highlightPaint.color = ContextCompat.getColor(context, R.color.calendar_highlighted_day)
    // Alpha 0xB0 is 176 of 255, so the highlight is drawn partly see-through.
    highlightPaint.alpha = HIGHLIGHT_ALPHA
    invalidate()
  }

  /** 選択された日付の背景色を設定 */
  private fun applySelectedStyle() {
    selectedPaint.isAntiAlias = true
    selectedPaint.style = Paint.Style.FILL
    selectedPaint.color = TimelineView.selectedColor()
    invalidate()
  }

  fun setDate(
    selectedDay: Int, month: Int, year: Int, startWeekDay: Int,
    availableDays: Set<Int>
  ) {
    // Called after construction with all display state; an invalid month keeps the previous one,
    // while the year is always replaced.
    this.selectedDay = selectedDay
    if (isValidMonth(month)) {
      this.month = month
    }
    this.year = year
    // Moves the calendar to day 1 of the shown month, so the DAY_OF_WEEK read below is that of the
    // first day, and the label later formats this month.
    calendar[Calendar.MONTH] = this.month
    calendar[Calendar.YEAR] = this.year
    calendar[Calendar.DAY_OF_MONTH] = 1
    firstWeekdayOfMonth = calendar[Calendar.DAY_OF_WEEK]
    // The start weekday is checked the same way as in setFirstDayOfWeek.
    val firstDayOfWeek = if (!isValidWeekDay(startWeekDay)) {
      calendar.firstDayOfWeek
    } else {
      startWeekDay
    }
    this.firstDayOfWeek = firstDayOfWeek
    // Today is taken from the default-locale calendar and matched by year, month and day; if it is
    // not in this month todayDay stays NO_DAY.
    val today = Calendar.getInstance()
    daysInMonth = getDaysInMonth(this.month, this.year)
    // 本日が表示日付に含まれていたら、本日の色を設定するために日付データを保持
    todayDay = NO_DAY
    for (i in daysInMonth downTo 1) {
      if (isToday(i, today)) {
        todayDay = i
        break
      }
    }
    // 選択可能日付を変更してから描画
    this.availableDays.clear()
    // The elements are copied, so later changes to the caller's set do not affect this view.
    this.availableDays.addAll(availableDays)
    updateMonthYearLabel()
    updateDayNames()
    invalidate()
  }

  private fun updateDayNames() {
    val symbols = DateFormatSymbols(locale)
    val shortWeekdays = symbols.shortWeekdays
    for (i in 1 until shortWeekdays.size) {
      // shortWeekdays is indexed by Calendar.DAY_OF_WEEK (1..7) and index 0 is unused. A sum of 7
      // gives 0, which is remapped to 7 (Saturday). Example: Monday (2) start gives
      // Monday..Saturday, then 8 % 7 = 1 for Sunday.
      var weekDay = (firstDayOfWeek + i - 1) % DAYS_IN_WEEK
      if (weekDay == 0) {
        weekDay = firstDayOfWeek + i - 1
      }
      dayNames[i - 1] = shortWeekdays[weekDay]
    }
  }

  private fun updateMonthYearLabel() {
    // Month and year. Before setDate the calendar holds the current date.
    val dateFormat = SimpleDateFormat("MMMM yyyy", locale)
    // Pattern MMMM yyyy gives the full month name and four-digit year in the view's locale.
    monthYearLabel = dateFormat.format(calendar.time)
  }

  interface OnDayClickListener {
    /**
     * day is the tapped date at 00:00:00.000 in the view's locale calendar.
     */
    fun onDayClick(pageView: MonthPageView, day: Calendar)
  }

  companion object {
    private const val DAYS_IN_WEEK = 7
    /**
     * Enough rows for a 31-day month starting in the last column: 6 + 31 = 37 cells need six rows
     * of seven.
     */
    private const val MAX_WEEK_ROWS = 6
    /**
     * Negative so it never collides with a real day and fails isValidDay and the pressedDay > 0
     * check.
     */
    private const val NO_DAY = -1
    private const val DEFAULT_FIRST_DAY_OF_WEEK = Calendar.MONDAY
    const val HIGHLIGHT_ALPHA = 0xB0
  }

  /**
   * Placed after all property initializers, so init() sees them set up; it runs for every
   * constructor.
   */
  init {
    init()
  }
}
