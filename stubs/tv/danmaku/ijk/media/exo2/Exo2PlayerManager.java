// Stand-in for GSYVideoPlayer's ExoPlayer module (gsyVideoPlayer-exo2, not served here): only a name
// to hand to PlayerFactory; the stand-in players always play through Android's MediaPlayer.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
