public class LocalizedStrings {

    /**
     * Each entry is the position of its text in every language row of strings; keep both in the
     * same order when adding text.
     */
    public byte[] indexes = {
        0, // Menu, New Game (MENU_START)
        1, // Menu, Continue (MENU_RESUME)
        2, // Menu, Options (MENU_OPTIONS)
        3, // Menu, High Scores (MENU_HIGH_SCORES)
        4, // Menu, Help (MENU_HELP)
        5, // Menu, Exit (MENU_EXIT)
        6, // Pause (PAUSE)
        7, // Pause, Resume (PAUSE_RESUME)
        8, // Weapon Select (WEAPON_SELECT)
        9, // Game, SmackHead (GAME_SMACKHEAD)
        10, // empty
        11, // empty
        12, // empty
        13, // empty
        14, // empty
        15, // Game, Points (POINTS)
        16, // Game, Level
        17, // Help
        18, // High Scores
        19, // Game over
        20, // English
        21, // Español
        22, // Italiano
        23, // Français
        24, // Deutsch
        25, // * (MENU_LANGUAGE)
        26, // * (MENU_AIM)
        27, // * (MENU_SFX)
        28, // * (MENU_MUSIC)
        29, // * (MENU_VIBRATION)
        30, // * (MENU_ON)
        31, // * (MENU_OFF)
        32, // Options, Back (MENU_BACK)
        33, // Options, Speed (MENU_SPEED)
        34, // Options, Damage (MENU_DAMAGE)
        35, // Options, Choose Your Weapon (MENU_CHOOSE_YOUR_WEAPON)
        36, // *Choose Your Victim (MENU_CHOOSE_YOUR_VICTIM)
        37, // *BLAIR (MENU_BLAIR)
        38, // *BUSH (MENU_BUSH)
        39, // *HUSSEIN (MENU_HUSSEIN)
        40, // *!!! KNOCKOUT !!! (KNOCKOUT)
        41, // *FINISH HIM! (FINISH_HIM)
        42, // *PRESS PAUSE (PAUSE_NAME)
        43, // *Your Score (YOUR_SCORE_TITLE)
        44, // *Time Left (TIME_LEFT_TITLE)
        45, // *Total (TOTAL_TITLE)
        46, // *Life Lost (KNOCKOUT_LIFE_LOST)
    };
    
    /**
     * One row per language, in the order English, Spanish, Italian, French, German; language
     * selects the row.
     */
    public String[][] strings = {{
        //ENGLISH
        "New Game", "Continue", "Options", "High Scores", "Help", "Exit",
        "Paused", "Resume", "Choose your weapon.", "SmackHead!", "",
        "", "", "", "", "Points", "Level", "HELP", "BEST SCORES",
        "GAME OVER", "English", "Español", "Italiano", "Français",
        "Deutsch", "Language", "AIM", "Sfx", "Music", "Vibration", "On", "Off", "Back", "Speed", "Damage",
        "Choose Your Weapon", "Choose Your Victim", "BLAIR", "BUSH", "HUSSEIN", "!!! KNOCKOUT !!!", "FINISH HIM!", " PRESS PAUSE ", "Your Score",
        "Time Left", "Total", "Life Lost"
    }, {
        //SPANISH
        "Nueva Partida", "Continuar", "Opciones", "Mejores Puntuaciones", "Ayuda", "Salir",
        "Pausa", "Continuar", "Elija su arma.", "¡SmackHead!", "",
        "", "", "", "", "Cuenta", "Nivel", "AYUDA", "MEJORES PUNTUACIONES", "FIN DEL JUEGO",
        "English", "Español", "Italiano", "Français",
        "Deutsch", "Idioma", "SP AIM", "Sonido", "Música", "Vibración", "Activar", "Desactivar", "Atrás", "Velocidad", "Daños",
        "Elija su arma", "Elija a su víctima", "BLAIR", "BUSH", "HUSSEIN", "¡Golpe de gracia!", "¡Acábelo!", "Presione La Pausa", "Su Cuenta",
        "Tiempo Restante", "Total", "Vida Perdida"
    }, {
    //ITALIAN
        "Nuova Partita", "Continua", "Opzioni", "Punteggi Alti", "Guida", "Esci",
        "In Pausa", "Continua", "Scelga la vostra arma.", "SmackHead!", "",
        "", "", "", "", "Segno", "Livello", "GUIDA", "PUNTEGGI ALTI", "FINE PARTITA",
        "English", "Español", "Italiano", "Français",
        "Deutsch", "Lingua", "IT AIM", "Sfx", "Musica", "Vibra", "On", "Off", "Indietro", "Velocità", "Danni",
        "Scelga la vostra arma", "Scelga la vostra vittima", "BLAIR", "BUSH", "HUSSEIN", "Knockout!", "Rifiniscalo!", "Premi La Pausa", "Il Vostro Segno",
        "Tempo Restante", "Totale", "La Vita Ha perso"
    }, {
    //FRENCH
        "Nouvelle Partie", "Continuer", "Options", "Meilleurs Scores", "Aide", "Quitter",
        "Pause", "Continuer", "Choisissez votre arme.", "SmackHead!", "",
        "", "", "", "", "Points", "Niveau", "AIDE", "MEILLEURS SCORES", "PARTIE TERMINÉE",
        "English", "Español", "Italiano", "Français",
        "Deutsch", "Langue", "FR AIM", "Sfx", "Musique", "Vibration", "On", "Off", "Retour", "Vitesse", "Dommages",
        "Choisissez votre arme.", "Choisissez votre victime.", "BLAIR", "BUSH", "HUSSEIN", "Coup de grâce !", "Finissez-Le !", "Serrez La Pause", "Vos Points",
        "Temps Restant", "Total", "La Vie A perdu"
    }, { 
    //GERMAN
        "Neues Spiel", "Weiter", "Optionen", "Highscores", "Hilfe", "Verl.",
        "Unterbr.", "Weiter", "Wählen Ihre Waffe.", "SmackHead!", "",
        "", "", "", "", "Kerbe", "Niveau", "HILFE", "HIGHSCORES", "SPIELENDE", 
        "English", "Español", "Italiano", "Français",  
        "Deutsch", "Sprache", "GM AIM", "Sfx", "Musik", "Vibration", "An", "Aus", "Zurück", "Gesch.", "Besch.", 
        "Wählen Ihre Waffe", "Wählen Ihr Opfer", "BLAIR", "BUSH", "HUSSEIN", "!!! KNOCKOUT !!!", "Beenden Ihm!", "Betätigen Pausieren", "Ihr Kerbe",
        "Zeit Restlich", "Gesamt", "Leben Verlieren"
    }};

    /**
     * The index of the row in strings; 0 is English.
     */
    public byte language = 0;

    public LocalizedStrings() {}

    public byte getLanguage() {
        return language;
    }

    /**
     * No range check: a value outside 0 to 4 makes any lookup into strings fail.
     */
    public void setLanguage(byte language) {
        this.language = language;
    }
    
}
