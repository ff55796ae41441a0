/*
 * Declares the calls a chat controller exposes: lifecycle steps, swapping the session model, and
 * two start actions.
 */
package com.renberia.app.module.story.chat.control;

import com.renberia.app.module.story.chat.state.SessionModel;

interface IChatControl {
    void destroy();

    void pause();

    void init();

    void changeSessionModel(SessionModel sessionModel);

    void startNlu(String text);

    void startAsr();
}
