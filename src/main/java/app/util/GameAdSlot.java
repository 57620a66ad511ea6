/*
 * Maps a game package name to a slot that carries a numeric feedback id and a string ad id, with
 * Null as the fallback slot.
 */
package app.util;

public enum GameAdSlot {

    Null(301, "10010"),

    CarBrand(302, "10001"),
    BBLearn(303, "10006"),
    FigureColor(304, "10002"),
    Dragon(305, "10004"),
    SeaAnimal(306, "10007"),
    Decorate(307, "10010"),
    ;


    private int mFeedbackId;
    private String mAdId;

    GameAdSlot(int feedbackId, String adId) {
        mFeedbackId = feedbackId;
        mAdId = adId;
    }

    public int getFeedbackId() {
        return mFeedbackId;
    }

    public String getAdId() {
        return mAdId;
    }


    /**
     * Matching is exact and case-sensitive, so a null, empty or unlisted package such as
     * "com.melnodex.games.digger" yields Null (feedback id 301). The switch has no default branch,
     * so unmatched strings fall through to the final return.
     */
    public static GameAdSlot parse(String content) {
        if (UrlHelper.isNullOrEmpty(content)) return Null;
        switch (content) {
            case "com.melnodex.games.carbrand":
                return CarBrand;
            case "com.melnodex.bblearn":
                return BBLearn;
            case "com.melnodex.games.figurecolor":
                return FigureColor;
            case "com.melnodex.games.dragon":
                return Dragon;
            case "com.melnodex.games.seaanimalnew":
                return SeaAnimal;
            case "com.melnodex.games.decorate":
                return Decorate;

        }
        return Null;
    }

}
