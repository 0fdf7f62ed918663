/*
 * Describes a book as pages of quiz data. Each page has its audio URL and sentences, and each
 * sentence has English, Chinese, a score and its time span in that audio. To cross a Parcel, the
 * whole object is written as one JSON string and rebuilt by Gson.
 */
package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A book with its dubbing quizzes (Intent extra "rawbook"); it travels in a Parcel as JSON.
 */
public class RawBook implements Parcelable {
    public String background_img;
    public List<QuizData> quiz_data;

    public static class QuizData {
        public int page_num;
        public String audio_url;
        public List<PageQuiz> page_quiz;

        public static class PageQuiz {
            public int id;
            public String en;
            public String cn;
            public int score;
            public Audio audio;

            /**
             * The sentence's segment of the page audio, in ms.
             */
            public static class Audio {
                public int begin;
                public int end;
            }
        }
    }

    public static final Creator<RawBook> CREATOR = new Creator<RawBook>() {
        @Override
        public RawBook createFromParcel(Parcel in) {
            // This reads back the single string that writeToParcel wrote, so the two methods must
            // stay in step.
            return new Gson().fromJson(in.readString(), RawBook.class);
        }

        @Override
        public RawBook[] newArray(int size) {
            return new RawBook[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
