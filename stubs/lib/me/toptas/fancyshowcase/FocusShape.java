// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase): no registry here serves it.
package me.toptas.fancyshowcase;

public enum FocusShape { CIRCLE, ROUNDED_RECTANGLE }
