/*
 * Data model for a stored fixture library entry exchanged as JSON, with a nested FixtureResponse.
 * Gson fills the exposed fields from the annotated keys by setting them reflectively, without
 * going through these setters. fileContent and id start as empty strings, while date, fixture and
 * publishMode start null and their setters accept null. setFileContent and setName reject null
 * through Kotlin checks.
 */
package com.gartaro.djapp.core.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gartaro.djapp.core.ws.responses.FixtureResponse;

import kotlin.jvm.internal.Intrinsics;

public final class SSL2 {

    @SerializedName("date")
    @Expose
    private Long date;

    /**
     * The empty default lets getFileContent return a non-null value even when neither Gson nor the
     * setter has assigned the field.
     */
    @SerializedName("fileContent")
    @Expose
    private String fileContent = "";

    @SerializedName("fixture")
    @Expose
    private FixtureResponse fixture;

    @SerializedName("id")
    @Expose
    private String id = "";

    /**
     * name is public and has no default. getName returns it only when it is non-null, and
     * otherwise calls Intrinsics.throwUninitializedPropertyAccessException first.
     */
    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("publishMode")
    @Expose
    private String publishMode;

    public final Long getDate() {
        return this.date;
    }

    public final String getFileContent() {
        return this.fileContent;
    }

    public final FixtureResponse getFixture() {
        return this.fixture;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        // throwUninitializedPropertyAccessException throws, so the null return after it is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("name");
        return null;
    }

    public final String getPublishMode() {
        return this.publishMode;
    }

    public final void setDate(Long date) {
        this.date = date;
    }

    public final void setFileContent(String fileContent) {
        Intrinsics.checkNotNullParameter(fileContent, "<set-?>");
        this.fileContent = fileContent;
    }

    public final void setFixture(FixtureResponse fixtureResponse) {
        this.fixture = fixtureResponse;
    }

    /**
     * Unlike setName and setFileContent, setId has no null check, so id can go from its empty
     * default back to null.
     */
    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setPublishMode(String publishMode) {
        this.publishMode = publishMode;
    }
}
