// Stand-in for SwipyRefreshLayout's com.omadahealth.github.swipyrefreshlayout.library
// .SwipyRefreshLayoutDirection: the edge a refresh was pulled from. The stand-in layout pulls from
// the bottom only, the one direction the app handles.
package com.omadahealth.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    BOTTOM
}
