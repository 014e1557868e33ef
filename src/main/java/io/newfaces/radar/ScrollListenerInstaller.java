/*
 * Attaches a ScrollListener to the fragment's static list view when run. Any failure, such as the
 * view not being set yet, is only printed.
 */
package io.newfaces.radar;

class ScrollListenerInstaller implements Runnable  {

    final RadarFragment owner;

    ScrollListenerInstaller(RadarFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            RadarFragment.listView.setOnScrollListener(new ScrollListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
