/*
 * Groups two mutable holders, one for the current Challenge and one for the current Question, with
 * the session state enum. Each state carries a string equal to its name.
 */
package model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class States {

    /**
     * Mutable box whose item is null until setItem is called.
     */
    public static final class ItemHolder {

        private Challenge item;

        public final Challenge getItem() {
            return this.item;
        }

        public final void setItem(Challenge item) {
            this.item = item;
        }
    }


    public static final class QuestionHolder {

        private Question question;

        public final Question getQuestion() {
            return this.question;
        }

        public final void setQuestion(Question question) {
            this.question = question;
        }
    }


    /**
     * ordinal() follows declaration order, which puts Processed before Processing.
     */
    public enum SessionState {

        New("New"),
        Started("Started"),
        Ended("Ended"),
        Processed("Processed"),
        Processing("Processing"),
        Ready("Ready");

        @NotNull
        private final String value;

        @NotNull
        public final String getValue() {
            return this.value;
        }

        private SessionState(@NotNull String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.value = value;
        }
    }
}
