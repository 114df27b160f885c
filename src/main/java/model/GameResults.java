/*
 * Two immutable value holders for game outcomes, one for trivia and one for roulette, with every
 * figure kept as a nullable string. Each defines equality, hashing and a readable string over all
 * of its fields, so two results are equal exactly when every field matches, nulls included.
 */
package model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class GameResults {

    /**
     * Holds the trivia outcome: total, basic reward, participation boost, first and last time,
     * streak, bet and mostTurns, all fixed by the constructor.
     */
    public static final class Trivia {

        private String total;

        @Nullable
        public final String getTotal() {
            return this.total;
        }

        private String basicReward;

        @Nullable
        public final String getBasicReward() {
            return this.basicReward;
        }

        private String participationBoost;

        @Nullable
        public final String getParticipationBoost() {
            return this.participationBoost;
        }

        private String firstTime;

        @Nullable
        public final String getFirstTime() {
            return this.firstTime;
        }

        private String lastTime;

        @Nullable
        public final String getLastTime() {
            return this.lastTime;
        }

        private String streak;

        @Nullable
        public final String getStreak() {
            return this.streak;
        }

        private String bet;

        @Nullable
        public final String getMostTurns() {
            return this.mostTurns;
        }

        private String mostTurns;

        /**
         * Arguments are stored as given, with no copying or validation, and any of them may be
         * null.
         */
        public Trivia(@Nullable String total, @Nullable String basicReward, @Nullable String participationBoost, @Nullable String firstTime, @Nullable String lastTime, @Nullable String streak, @Nullable String bet, @Nullable String mostTurns) {
            this.total = total;
            this.basicReward = basicReward;
            this.participationBoost = participationBoost;
            this.firstTime = firstTime;
            this.lastTime = lastTime;
            this.streak = streak;
            this.bet = bet;
            this.mostTurns = mostTurns;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this != o) {
                if (o instanceof Trivia) {
                    Trivia other = (Trivia)o;
                    if (Intrinsics.areEqual(total, other.total) && Intrinsics.areEqual(basicReward, other.basicReward) && Intrinsics.areEqual(participationBoost, other.participationBoost) && Intrinsics.areEqual(firstTime, other.firstTime) && Intrinsics.areEqual(lastTime, other.lastTime) && Intrinsics.areEqual(streak, other.streak) && Intrinsics.areEqual(bet, other.bet) && Intrinsics.areEqual(mostTurns, other.mostTurns)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String value = total;
            // From here on the local named total shadows the field, so later lines read the
            // running hash, not the field.
            int total = ((value != null) ? value.hashCode() : 0) * 31;
            value = basicReward;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = participationBoost;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = firstTime;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = lastTime;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = streak;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = bet;
            total = (total + ((value != null) ? value.hashCode() : 0)) * 31;
            value = mostTurns;
            return total + ((value != null) ? value.hashCode() : 0);
        }

        @NotNull
        @Override
        public String toString() {
            // Lists all eight fields in declaration order; null fields print as null.
            return "Trivia(total=" + total + ", basicReward=" + basicReward + ", participationBoost=" + participationBoost + ", firstTime=" + firstTime + ", lastTime=" + lastTime + ", streak=" + streak + ", bet=" + bet + ", mostTurns=" + mostTurns + ")";
        }
    }

    /**
     * Holds the roulette outcome: total, color, parity, jackpot and bet, all nullable and fixed at
     * construction.
     */
    public static final class Roulette {

        private String total;

        @Nullable
        public final String getTotal() {
            return this.total;
        }

        private String color;

        @Nullable
        public final String getColor() {
            return this.color;
        }

        private String parity;

        @Nullable
        public final String getParity() {
            return this.parity;
        }

        private String jackpot;

        @Nullable
        public final String getJackpot() {
            return this.jackpot;
        }

        private String bet;

        @Nullable
        public final String getBet() {
            return this.bet;
        }

        public Roulette(@Nullable String total, @Nullable String color, @Nullable String parity, @Nullable String jackpot, @Nullable String bet) {
            this.total = total;
            this.color = color;
            this.parity = parity;
            this.jackpot = jackpot;
            this.bet = bet;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this != o) {
                if (o instanceof Roulette) {
                    Roulette other = (Roulette)o;
                    if (Intrinsics.areEqual(total, other.total) && Intrinsics.areEqual(color, other.color) && Intrinsics.areEqual(parity, other.parity) && Intrinsics.areEqual(jackpot, other.jackpot) && Intrinsics.areEqual(bet, other.bet)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String value = total;
            // The local total shadows the field here too, as in Trivia.
            int total = (value != null) ? value.hashCode() : 0;
            value = color;
            total = 31 * total + ((value != null) ? value.hashCode() : 0);
            value = parity;
            total = 31 * total + ((value != null) ? value.hashCode() : 0);
            value = jackpot;
            total = 31 * total + ((value != null) ? value.hashCode() : 0);
            value = bet;
            return 31 * total + ((value != null) ? value.hashCode() : 0);
        }

        @NotNull
        @Override
        public String toString() {
            return "Roulette(total=" + total + ", color=" + color + ", parity=" + parity + ", jackpot=" + jackpot + ", bet=" + bet + ")";
        }
    }
}
