// Stand-in for material-intro's Slide: the resource ids one intro page is built from.
package com.heinrichreimersoftware.materialintro.slide;

public interface Slide {
    int getTitleRes();

    int getDescriptionRes();

    int getImageRes();

    int getBackgroundRes();

    int getBackgroundDarkRes();
}
