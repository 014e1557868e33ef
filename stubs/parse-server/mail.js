// mail.js: stand-in for the e-mail service parse-server sends its mails (the password-reset
// link) through; there is no mail service here. Each mail is written to mail/<time>-<to>.txt.
const fs = require('fs');
const path = require('path');

const MAIL_DIR = path.join(__dirname, 'mail');

module.exports = {
  sendMail: async ({ to, subject, text }) => {
    fs.mkdirSync(MAIL_DIR, { recursive: true });
    fs.writeFileSync(path.join(MAIL_DIR, `${Date.now()}-${to}.txt`), `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
  },
};
