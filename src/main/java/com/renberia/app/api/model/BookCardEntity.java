/*
 * Holds one card record as plain mutable fields: an id, an index, a book name, a name, an integer
 * sex code, and string fields for portraits, card variants 0, 1 and 100 with their big versions,
 * rewards, a chat bot and speech texts. Most fields have a getter and a setter, but a few have
 * getters only. Fields are declared next to the accessors that use them rather than in one block.
 */
package com.renberia.app.api.model;

public class BookCardEntity {
    private String bookName;
    private int id;
    private int index;
    private String name;
    private int sex;
    private String role_portrait;
    private String role_card_0;
    private String role_card_1;
    private String role_card_100;
    private String role_card_0_big;
    private String role_card_1_big;
    private String role_card_100_big;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Reads unlockedState, which is declared further down; Java lets a method use a field declared
     * later in the class, and an unset int reads as 0.
     */
    public int getUnlockedState() {
        return unlockedState;
    }

    public void setUnlockedState(int unlockedState) {
        this.unlockedState = unlockedState;
    }

    private int unlockedState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getRole_portrait() {
        return role_portrait;
    }

    public void setRole_portrait(String role_portrait) {
        this.role_portrait = role_portrait;
    }

    public String getRole_card_0() {
        return role_card_0;
    }

    public void setRole_card_0(String role_card_0) {
        this.role_card_0 = role_card_0;
    }

    public String getRole_card_1() {
        return role_card_1;
    }

    public void setRole_card_1(String role_card_1) {
        this.role_card_1 = role_card_1;
    }

    public String getRole_card_100() {
        return role_card_100;
    }

    public void setRole_card_100(String role_card_100) {
        this.role_card_100 = role_card_100;
    }

    public String getRole_card_0_big() {
        return role_card_0_big;
    }

    public void setRole_card_0_big(String role_card_0_big) {
        this.role_card_0_big = role_card_0_big;
    }

    public String getRole_card_1_big() {
        return role_card_1_big;
    }

    public void setRole_card_1_big(String role_card_1_big) {
        this.role_card_1_big = role_card_1_big;
    }

    public String getRole_card_100_big() {
        return role_card_100_big;
    }

    public void setRole_card_100_big(String role_card_100_big) {
        this.role_card_100_big = role_card_100_big;
    }


    /**
     * Both reward fields have getters but no setters, so nothing in this class assigns them; they
     * stay null unless the fields are written directly.
     */
    public String getRole_card_reward_1() {
        return role_card_reward_1;
    }

    public String getRole_card_reward_100() {
        return role_card_reward_100;
    }

    /**
     * index has no setter either, so it reads 0 until the field itself is assigned.
     */
    public int getIndex() {
        return index;
    }

    private String role_card_reward_1;
    private String role_card_reward_100;

    public String getChat_bot() {
        return chat_bot;
    }

    public void setChat_bot(String chat_bot) {
        this.chat_bot = chat_bot;
    }

    private String chat_bot;

    /**
     * Getter only, like the speech and declaration fields below; all of them stay null until
     * assigned outside the accessors.
     */
    public String getRole_portrait_0() {
        return role_portrait_0;
    }

    private String role_portrait_0;

    public String getRole_welcome_speech_1() {
        return role_welcome_speech_1;
    }

    public String getRole_welcome_speech_2() {
        return role_welcome_speech_2;
    }

    public String getRole_boyfriend_declaration_1() {
        return role_boyfriend_declaration_1;
    }

    private String role_welcome_speech_1;
    private String role_welcome_speech_2;
    private String role_boyfriend_declaration_1;
}
