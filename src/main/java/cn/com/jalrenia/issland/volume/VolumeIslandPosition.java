/*
 * Holds the volume island layout saved as JSON: the side the images sit on and the top margins of
 * the plus and minus images, by default left, 300 and 600.
 */
package cn.com.jalrenia.issland.volume;

public class VolumeIslandPosition {
    /**
     * Code reading it tests only for 0; any other value means right.
     */
    public int volumePosition = 0; // L:0, R:1
    public int volumePluseY = 300;
    public int volumeMinusY = 600;

    public int getVolumePosition() {
        return volumePosition;
    }

    public void setVolumePosition(int volumePosition) {
        this.volumePosition = volumePosition;
    }

    public int getVolumePluseY() {
        return volumePluseY;
    }

    public void setVolumePluseY(int volumePluseY) {
        this.volumePluseY = volumePluseY;
    }

    public int getVolumeMinusY() {
        return volumeMinusY;
    }

    public void setVolumeMinusY(int volumeMinusY) {
        this.volumeMinusY = volumeMinusY;
    }
}
