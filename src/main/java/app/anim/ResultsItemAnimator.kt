package app.anim

import androidx.recyclerview.widget.DefaultItemAnimator

/** The speed test's results list animator: the default item animations. */
class ResultsItemAnimator : DefaultItemAnimator()
