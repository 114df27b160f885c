/*
 * Builds a serializable contest from one JSON object, reading plain fields with opt calls that
 * default to empty strings, false or 0, and handing nested objects to the Wager, ImageThumbs,
 * Broadcast and Host constructors. The imageThumbs, programme and host objects are read with
 * getJSONObject, which throws JSONException when missing, and an unparseable start_date throws
 * ParseException, so construction fails instead of yielding a partial contest.
 */
package model

import app.core.AppUtils
import org.apache.commons.lang3.EnumUtils
import org.json.JSONObject
import java.io.Serializable
import java.util.Calendar
import java.util.Date

class Contest(json: JSONObject) : Serializable {

    enum class GameType(val value:String) {
        trivia("trivia"), roulette("roulette")
    }

    enum class Status {
        Started, Ended
    }

    val identifier: String
    val gameType: GameType?
    val host: Host
    val name: String
    val channel: String
    val competitionName: String?
    val participationCost: Wager
    val isActive: Boolean
    val startDate: Date
    val imageThumbs: ImageThumbs
    /**
     * Starts false and can only be changed inside this class; the constructor leaves it false.
     */
    var isFinished: Boolean = false
        private set
    val programme: Broadcast

    init {
        identifier = json.optString("identifier")
        val gameTypeJson= json.optJSONObject("game")
        // The id is matched case-sensitively against the constant names, not against value. An
        // unknown or missing id leaves gameType null.
        gameType = EnumUtils.getEnum(GameType::class.java, gameTypeJson?.optJSONObject("type")?.optString("id"))
        name = json.optString("name")
        channel = json.optString("channel")

        // optJSONObject yields null when participation_cost is absent, and that null goes to Wager
        // as is.
        val participationCostJson = json.optJSONObject("participation_cost")
        participationCost = Wager(participationCostJson)
        val jsonObject = json.getJSONObject("imageThumbs")
        imageThumbs = ImageThumbs(jsonObject)
        // Only the first competition's name is kept. Without a competitions array, or with an
        // empty one, the name is null.
        competitionName = if (json.optJSONArray("competitions") != null) {
            json.optJSONArray("competitions").optJSONObject(0)?.optString("name")
        } else {
            null
        }


        val expiresIn = json.optInt("expires_in")
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.SECOND, expiresIn)
        isActive = json.optBoolean("active")
        startDate = AppUtils.parseIsoDate(json.optString("start_date"))
        val programmesJson = json.getJSONObject("programme")
        val hostJson = json.getJSONObject("host")
        programme = Broadcast(programmesJson)
        host = Host(hostJson)
    }
}
