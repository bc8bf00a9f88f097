// Stand-in for DanmakuFlameMaster's IDanmakus: the danmakus hit by a tap.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
}
