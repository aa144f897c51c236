package app.jallario.fahsai;

class control_input {

    public String input_filter(String input) { // filter ทำความสะอาด input ของ user

        // Rewrites two character sequences to single characters, then strips Unicode format
        // characters.
        return input.replace("\u0e4d\u0e32", "\u0e33").replace("\u0e40\u0e40", "\u0e41").replaceAll("[\\p{Cf}]","");

    }
}
