/*
 * Checks the phrase SpeedUtil makes for an amount and the clips, in order, that it joins into one
 * MP3. A Robolectric shadow of MediaExtractor notes the base name of every file opened and gives
 * each path one audio track the first time, so the merge runs without real audio. clipsFor saves
 * the language and voice in Setting, clears the record, plays the amount and returns what was
 * opened; the tests use 1 for Chinese and 0 for English.
 */
package com.dorvatia.salespeed0.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.entity.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The phrase for an amount and the clips, in order, that are joined into its announcement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedUtilTest.RecordingExtractor.class)
public class SpeedUtilTest {

    /** Notes each clip that mergeMP3 opens, and gives it one audio track so the merge goes on. */
    @Implements(MediaExtractor.class)
    public static class RecordingExtractor extends ShadowMediaExtractor {
        /**
         * Static because Robolectric makes the shadow instances itself; opened is cleared by
         * clipsFor and known by setUp.
         */
        static final List<String> opened = new ArrayList<>();
        static final Set<String> known = new HashSet<>();

        @Implementation
        @Override
        protected void setDataSource(String path) {
            opened.add(new File(path).getName().replace(".mp3", ""));
            // A track is added only for a path not yet in known, so a path put there beforehand
            // opens with no track.
            if (known.add(path)) {
                addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mpeg", 22050, 1), new byte[]{1});
            }
            super.setDataSource(path);
        }
    }

    @Before
    public void setUp() {
        RecordingExtractor.known.clear();
    }

    private List<String> clipsFor(int language, String person, String amount) throws Exception {
        Setting setting = Setting.get(MyApplication.app);
        setting.language = language;
        setting.soundPerson = person;
        setting.save(MyApplication.app);
        RecordingExtractor.opened.clear();
        // The record is read as soon as play returns, so every clip must have been opened by then.
        SpeedUtil.play(amount);
        return new ArrayList<>(RecordingExtractor.opened);
    }

    @Test
    public void chineseVoicesJoinTheClipsOfThePhrase() throws Exception {
        // The 1 of a leading ten is not spoken, and .5 alone becomes 半 after 个.
        assertEquals("十2个半", SpeedUtil.getSpeakMoney("12.5"));
        assertEquals("1千2百3十4个5豪6", SpeedUtil.getSpeakMoney("1234.56"));
        // After the pre clip each character has its own clip: 十 num_10, 2 num_2, 个 ge, 半
        // num_5_half.
        assertEquals(Arrays.asList("xiao_mei_pre", "xiao_mei_num_10", "xiao_mei_num_2", "xiao_mei_ge", "xiao_mei_num_5_half"),
                clipsFor(1, "xiaomei", "12.5"));
        assertEquals(Arrays.asList("dalong_pre", "dalong_num_1", "dalong_num_1000", "dalong_num_2", "dalong_num_100",
                        "dalong_num_3", "dalong_num_10", "dalong_num_4", "dalong_ge", "dalong_num_5", "dalong_hao", "dalong_num_6"),
                clipsFor(1, "dalong", "1234.56"));
        File music = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The merged announcement is kept in the app's music folder, named after the voice and the
        // amount.
        assertEquals(true, new File(music, "dalong_1234.56.mp3").exists());
    }

    @Test
    public void aClipWithoutAnAudioTrackLeavesNoMergedFile() throws Exception {
        File music = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Opening this clip now gives no audio track, so the merge meets a clip without audio.
        RecordingExtractor.known.add(new File(music, "xiao_mei_ge.mp3").getPath()); // opened with no track
        clipsFor(1, "xiaomei", "12.5");
        assertFalse(new File(music, "xiao_mei_12.50.mp3").exists());
    }

    @Test
    public void chineseSpecialWordsPickTheirOwnClips() throws Exception {
        // 两 and 豪 before 纸, and 分 before 钱, each have a clip of their own.
        assertEquals(Arrays.asList("xiao_mei_pre", "xiao_mei_num_2_liang", "xiao_mei_haozi"), clipsFor(1, "xiaomei", "0.2"));
        assertEquals(Arrays.asList("xiao_mei_pre", "xiao_mei_num_5", "xiao_mei_fenqian"), clipsFor(1, "xiaomei", "0.05"));
        // Plain hao sits between two digits, 3, hao, 5, with no closing word.
        assertEquals(Arrays.asList("xiao_mei_pre", "xiao_mei_num_3", "xiao_mei_hao", "xiao_mei_num_5"), clipsFor(1, "xiaomei", "0.35"));
        // A whole amount ends in 蚊; with cents, 个 comes before them instead.
        assertEquals("1百蚊", SpeedUtil.getSpeakMoney("100"));
        // changeToVoice covers the whole-number part: the zero in the thousands place is dropped,
        // the zero in the tens is spoken, and no unit follows the last digit.
        assertEquals("1万2百03", SpeedUtil.changeToVoice("10203"));
        assertEquals("5百万", SpeedUtil.changeToVoice("5000000"));
    }

    @Test
    public void englishVoicesJoinTheClipsOfTheWords() throws Exception {
        // English gives number words, not file names: 1234 is 1 thousand 200 and 30 4, and .56 is
        // 50 6 cent after and.
        assertEquals(Arrays.asList("1", "thousand", "200", "and", "30", "4", "hong_kong_dollar", "and", "50", "6", "cent"),
                SpeedUtil.getSpeakMoneyEn("1234.56"));
        // Each word becomes one clip after the pre clip, with a prefix chosen by the voice setting
        // under language 0.
        assertEquals(Arrays.asList("mary_pre", "mary_1", "mary_thousand", "mary_200", "mary_and", "mary_30", "mary_4",
                        "mary_hong_kong_dollar", "mary_and", "mary_50", "mary_6", "mary_cent"),
                clipsFor(0, "xiaomei", "1234.56"));
        // 12 has one clip of its own here, where the Chinese phrase joins 十 and 2.
        assertEquals(Arrays.asList("henry_pre", "henry_12", "henry_hong_kong_dollar", "henry_and", "henry_50", "henry_cent"),
                clipsFor(0, "dalong", "12.5"));
        // 0.29 * 100 is 28.999...; the cents must still be spoken as 29.
        assertEquals(Arrays.asList("20", "9", "cent"), SpeedUtil.getSpeakMoneyEn("0.29"));
    }
}
