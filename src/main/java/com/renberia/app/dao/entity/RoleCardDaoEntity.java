/*
 * A greenDAO row describing one role card for one user: identifiers, an int status, and many
 * String fields of picture references and lines. greenDAO makes a column from each field, so
 * adding, renaming or retyping any field changes the table. The class only stores values; every
 * field has a plain getter and setter, and nothing here checks or derives them.
 */
package com.renberia.app.dao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A role card: its role, unlock status, pictures and lines. Stored by greenDAO (RoleCardDaoEntityDao).
 */
@Entity
public class RoleCardDaoEntity {
    /**
     * Boxed so a new entity can be inserted with a null id and get an autoincremented one; the
     * primitive fields below instead start at 0.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Ties the card row to a user, as uid does in PhysicalPowerDaoEntity.
     */
    private String uid;
    private int role_id;
    /**
     * Status is stored as a raw int; no constant or check here limits its range.
     */
    private int role_status;
    /**
     * sexId is an int too, with no mapping to the Sex enum in this class.
     */
    private int sexId;
    private int index;
    /**
     * name and bookName are separate columns; the card keeps its own copies rather than a relation
     * to another entity.
     */
    private String name;
    private String bookName;
    /**
     * chat_bot is a String like the picture fields; this class attaches no format to it.
     */
    private String chat_bot;
    /**
     * Picture and text fields are plain Strings, null until set; nothing here checks their
     * content.
     */
    private String role_portrait_0;
    private String role_portrait;
    /**
     * Card pictures come in three suffixed variants, each paired with a _big field of the same
     * suffix, and the reward fields reuse two of the suffixes; the class never chooses among them.
     */
    private String role_card_0;
    private String role_card_1;
    private String role_card_100;
    private String role_card_0_big;
    private String role_card_1_big;
    private String role_card_100_big;
    private String role_card_reward_1;
    private String role_card_reward_100;
    /**
     * Two welcome lines and one declaration line are stored side by side, with no order or choice
     * made here.
     */
    private String role_welcome_speech_1;
    private String role_welcome_speech_2;
    private String role_boyfriend_declaration_1;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public int getRole_status() {
        return role_status;
    }

    public void setRole_status(int role_status) {
        this.role_status = role_status;
    }

    public int getSexId() {
        return sexId;
    }

    public void setSexId(int sexId) {
        this.sexId = sexId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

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

    public String getChat_bot() {
        return chat_bot;
    }

    public void setChat_bot(String chat_bot) {
        this.chat_bot = chat_bot;
    }

    public String getRole_portrait_0() {
        return role_portrait_0;
    }

    public void setRole_portrait_0(String role_portrait_0) {
        this.role_portrait_0 = role_portrait_0;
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

    public String getRole_card_reward_1() {
        return role_card_reward_1;
    }

    public void setRole_card_reward_1(String role_card_reward_1) {
        this.role_card_reward_1 = role_card_reward_1;
    }

    public String getRole_card_reward_100() {
        return role_card_reward_100;
    }

    public void setRole_card_reward_100(String role_card_reward_100) {
        this.role_card_reward_100 = role_card_reward_100;
    }

    public String getRole_welcome_speech_1() {
        return role_welcome_speech_1;
    }

    public void setRole_welcome_speech_1(String role_welcome_speech_1) {
        this.role_welcome_speech_1 = role_welcome_speech_1;
    }

    public String getRole_welcome_speech_2() {
        return role_welcome_speech_2;
    }

    public void setRole_welcome_speech_2(String role_welcome_speech_2) {
        this.role_welcome_speech_2 = role_welcome_speech_2;
    }

    public String getRole_boyfriend_declaration_1() {
        return role_boyfriend_declaration_1;
    }

    public void setRole_boyfriend_declaration_1(String role_boyfriend_declaration_1) {
        this.role_boyfriend_declaration_1 = role_boyfriend_declaration_1;
    }
}
