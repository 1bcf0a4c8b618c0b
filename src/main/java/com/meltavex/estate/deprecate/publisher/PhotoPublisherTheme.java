/*
 * On attach, keeps the fragment in a package-visible field so PhotoPublisherClickListener can
 * reach it; reset only runs the base behaviour.
 */
package com.meltavex.estate.deprecate.publisher;

public class PhotoPublisherTheme extends PublisherTheme {
    private InputPublisherViews publisherViews;

    InputPublisherFragment fragment;

    @Override
    public void attach(InputPublisherFragment publisherFragment) {
        publisherViews = publisherFragment.getViews();
        fragment = publisherFragment;
    }

    @Override
    public void reset() {
        super.reset();
    }

}
